package com.ellarex.ellarex2;

/**
 * Each run() makes the same call on the same fragment.
 */
final class ConnectFragmentRunLanConnected implements Runnable {
    private final ConnectFragment target;

    private final void invoke() {
        this.target.showLanConnectedLayout();
    }

    public ConnectFragmentRunLanConnected(ConnectFragment target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
