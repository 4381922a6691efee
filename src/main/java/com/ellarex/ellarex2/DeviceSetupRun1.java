package com.ellarex.ellarex2;

/**
 * Keeps the dialog fragment strongly reachable for as long as this runnable is held or queued.
 */
final class DeviceSetupRun1 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((DeviceSetupDialogFragment) this.target).onConnectWifiTimeout();
    }

    public DeviceSetupRun1(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
