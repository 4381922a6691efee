/*
 * Runnable that targets an EsptouchAsyncTask3 instance rather than the dialog fragment itself,
 * calling that task's dismissProgressDialogAfterFailure each time it runs.
 */
package com.ellarex.ellarex2;

final class DeviceSetupEsptouchRunAfterFailure implements Runnable {
    private final DeviceSetupDialogFragment.EsptouchAsyncTask3 target;

    private final void invoke() {
        this.target.dismissProgressDialogAfterFailure();
    }

    public DeviceSetupEsptouchRunAfterFailure(DeviceSetupDialogFragment.EsptouchAsyncTask3 target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
