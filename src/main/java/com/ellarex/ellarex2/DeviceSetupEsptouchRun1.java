package com.ellarex.ellarex2;

/**
 * Runs on the calling thread; this class adds no thread handoff around the task's method.
 */
final class DeviceSetupEsptouchRun1 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((DeviceSetupDialogFragment.EsptouchAsyncTask3) this.target).dismissProgressDialogAfterFailure();
    }

    public DeviceSetupEsptouchRun1(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
