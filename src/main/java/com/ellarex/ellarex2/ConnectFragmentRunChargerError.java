/*
 * Runnable with no captured data that calls the fragment's showChargerErrorMessage each time it
 * runs, holding only the fragment reference.
 */
package com.ellarex.ellarex2;

final class ConnectFragmentRunChargerError implements Runnable {
    private final ConnectFragment target;

    private final void invoke() {
        this.target.showChargerErrorMessage();
    }

    public ConnectFragmentRunChargerError(ConnectFragment target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
