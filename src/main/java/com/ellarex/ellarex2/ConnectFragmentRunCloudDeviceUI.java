/*
 * Runnable that calls setConnectCloudDeviceUI on the fragment it was built with, each time it
 * runs, holding that fragment strongly.
 */
package com.ellarex.ellarex2;

final class ConnectFragmentRunCloudDeviceUI implements Runnable {
    private final ConnectFragment target;

    private final void invoke() {
        this.target.setConnectCloudDeviceUI();
    }

    public ConnectFragmentRunCloudDeviceUI(ConnectFragment target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
