package com.ellarex.ellarex2;

/**
 * Holds no state besides the target; every run() makes the same call on the same fragment.
 */
final class ConnectFragmentRun15 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((ConnectFragment) this.target).showLanConnectedWithSsid();
    }

    public ConnectFragmentRun15(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
