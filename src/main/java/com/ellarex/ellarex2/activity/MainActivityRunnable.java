package com.ellarex.ellarex2.activity;

/**
 * Runnable that runs connectAPServer's UI-thread body on the MainActivity it was given: the
 * connect progress dialog and its 15 s time-out.
 */
final class MainActivityRunnable implements Runnable {
    private final MainActivity target;

    @Override
    public final void run() {
        runTarget();
    }

    private final void runTarget() {
        target.popUpConnectChargerProcessDialog();
        target.handler.postDelayed(target.conTimeOutRunnable, 15000L);
    }

    public MainActivityRunnable(MainActivity target) {
        this.target = target;
    }
}
