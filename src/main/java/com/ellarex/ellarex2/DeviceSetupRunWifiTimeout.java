/*
 * Runnable with no captured data that calls the dialog's onConnectWifiTimeout each time it runs,
 * holding only the dialog reference.
 */
package com.ellarex.ellarex2;

final class DeviceSetupRunWifiTimeout implements Runnable {
    private final DeviceSetupDialogFragment target;

    private final void invoke() {
        this.target.onConnectWifiTimeout();
    }

    public DeviceSetupRunWifiTimeout(DeviceSetupDialogFragment target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
