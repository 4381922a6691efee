package com.ellarex.ellarex2;

/**
 * Holds only the target, so repeated run() calls each make the same forwarded call.
 */
final class DeviceSetupRun4 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((DeviceSetupDialogFragment) this.target).refreshStateUI();
    }

    public DeviceSetupRun4(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
