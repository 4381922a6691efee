package com.ellarex.ellarex2;

import com.espressif.iot.esptouch.IEsptouchResult;

/**
 * Both the result and the target are cast when run() executes; a wrong type surfaces there as
 * ClassCastException, not in the constructor.
 */
final class EsptouchResultRun0 implements Runnable {
    private final Object target;
    private final Object result;

    private final void invoke() {
        ((DeviceSetupDialogFragment.EsptouchAsyncTask3) this.target).showConnectedToast((IEsptouchResult) this.result);
    }

    public EsptouchResultRun0(Object target, Object result) {
        this.target = target;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
