package com.ellarex.ellarex2;

/**
 * The target is kept as Object; a wrong type surfaces as ClassCastException at run(), not in the
 * constructor.
 */
final class DeviceSetupRun0 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((DeviceSetupDialogFragment) this.target).espConWifiTimeOutRunnable.run();
    }

    public DeviceSetupRun0(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
