/*
 * Runnable with no captured data that calls the dialog's refreshStateUI each time it runs, holding
 * only the dialog reference.
 */
package com.ellarex.ellarex2;

final class DeviceSetupRunRefreshState implements Runnable {
    private final DeviceSetupDialogFragment target;

    private final void invoke() {
        this.target.refreshStateUI();
    }

    public DeviceSetupRunRefreshState(DeviceSetupDialogFragment target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
