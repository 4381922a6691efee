package com.ellarex.ellarex2;

/**
 * The target must be a ConnectFragment; the cast is checked only when run() executes.
 */
final class ConnectFragment3Run0 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((ConnectFragment) this.target).setConnectCloudDeviceUI();
    }

    public ConnectFragment3Run0(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
