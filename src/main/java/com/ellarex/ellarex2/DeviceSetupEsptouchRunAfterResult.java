/*
 * Runnable whose every run() has the Esptouch task it was built with call
 * dismissProgressDialogAfterResult; the task is fixed when it is built.
 */
package com.ellarex.ellarex2;

final class DeviceSetupEsptouchRunAfterResult implements Runnable {
    private final DeviceSetupDialogFragment.EsptouchAsyncTask3 target;

    private final void invoke() {
        this.target.dismissProgressDialogAfterResult();
    }

    public DeviceSetupEsptouchRunAfterResult(DeviceSetupDialogFragment.EsptouchAsyncTask3 target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
