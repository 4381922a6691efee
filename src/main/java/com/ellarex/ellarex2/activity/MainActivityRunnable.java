package com.ellarex.ellarex2.activity;

/**
 * Runnable that calls a fixed method on the MainActivity it was given.
 */
final class MainActivityRunnable implements Runnable {
    /**
     * Must be a MainActivity, or the cast in runTarget throws ClassCastException.
     */
    private final Object target;

    @Override
    public final void run() {
        runTarget();
    }

    private final void runTarget() {
        MainActivity activity = (MainActivity) target;
        activity.popUpConnectChargerProcessDialog();
        activity.handler.postDelayed(activity.conTimeOutRunnable, 15000L);
    }

    public MainActivityRunnable(Object target) {
        this.target = target;
    }
}
