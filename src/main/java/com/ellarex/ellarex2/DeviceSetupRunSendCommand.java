/*
 * Runnable that passes a command string, fixed at construction, to the dialog's sendCommandData
 * when run, so building the string and sending it happen at separate times.
 */
package com.ellarex.ellarex2;

final class DeviceSetupRunSendCommand implements Runnable {
    private final DeviceSetupDialogFragment target;
    private final String text;

    private final void invoke() {
        this.target.sendCommandData(this.text);
    }

    public DeviceSetupRunSendCommand(DeviceSetupDialogFragment target, String text) {
        this.target = target;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
