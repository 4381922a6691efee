package com.ellarex.ellarex2;

/**
 * The target must be a DeviceSetupDialogFragment.EsptouchAsyncTask3; the cast is checked only when
 * run() executes.
 */
final class DeviceSetupEsptouchRun0 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((DeviceSetupDialogFragment.EsptouchAsyncTask3) this.target).dismissProgressDialogAfterResult();
    }

    public DeviceSetupEsptouchRun0(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
