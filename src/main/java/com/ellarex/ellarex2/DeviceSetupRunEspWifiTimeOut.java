/*
 * Adapts a DeviceSetupDialogFragment into a Runnable that forwards to the fragment's own Wi-Fi
 * timeout runnable.
 */
package com.ellarex.ellarex2;

/**
 * Runs the fragment's espConWifiTimeOutRunnable on the calling thread.
 */
final class DeviceSetupRunEspWifiTimeOut implements Runnable {
    private final DeviceSetupDialogFragment target;

    private final void invoke() {
        // The field is read when run() is called, so a runnable assigned after construction is the
        // one that runs.
        this.target.espConWifiTimeOutRunnable.run();
    }

    public DeviceSetupRunEspWifiTimeOut(DeviceSetupDialogFragment target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
