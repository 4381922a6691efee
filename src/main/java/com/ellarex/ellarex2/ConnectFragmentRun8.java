package com.ellarex.ellarex2;

/**
 * A null target is accepted here and throws NullPointerException only when run() is called.
 */
final class ConnectFragmentRun8 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((ConnectFragment) this.target).showChargerErrorMessage();
    }

    public ConnectFragmentRun8(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
