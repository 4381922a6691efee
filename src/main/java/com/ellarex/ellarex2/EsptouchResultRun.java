package com.ellarex.ellarex2;

import com.espressif.iot.esptouch.IEsptouchResult;

/**
 * The result is fixed when built; every run() shows that same result.
 */
final class EsptouchResultRun implements Runnable {
    private final DeviceSetupDialogFragment.EsptouchAsyncTask3 target;
    private final IEsptouchResult result;

    private final void invoke() {
        this.target.showConnectedToast(this.result);
    }

    public EsptouchResultRun(DeviceSetupDialogFragment.EsptouchAsyncTask3 target, IEsptouchResult result) {
        this.target = target;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
