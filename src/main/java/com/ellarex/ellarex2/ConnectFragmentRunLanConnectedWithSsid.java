/*
 * Runnable with no captured data that calls the fragment's showLanConnectedWithSsid each time it
 * runs; it holds only the fragment reference.
 */
package com.ellarex.ellarex2;

final class ConnectFragmentRunLanConnectedWithSsid implements Runnable {
    private final ConnectFragment target;

    private final void invoke() {
        this.target.showLanConnectedWithSsid();
    }

    public ConnectFragmentRunLanConnectedWithSsid(ConnectFragment target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
