package com.ellarex.ellarex2.activity;

/**
 * Runnable that runs connectAPServer's UI-thread body on the MainActivity it was given: the
 * connect progress dialog and its 15 s time-out.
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
