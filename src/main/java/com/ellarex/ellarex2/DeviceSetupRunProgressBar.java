/*
 * Runnable that passes a boolean fixed at construction to the dialog's updateProgressBar when run,
 * so each instance always applies that same flag however often it runs.
 */
package com.ellarex.ellarex2;

final class DeviceSetupRunProgressBar implements Runnable {
    private final boolean flag;
    private final DeviceSetupDialogFragment target;

    private final void invoke() {
        this.target.updateProgressBar(this.flag);
    }

    public DeviceSetupRunProgressBar(boolean flag, DeviceSetupDialogFragment target) {
        this.flag = flag;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
