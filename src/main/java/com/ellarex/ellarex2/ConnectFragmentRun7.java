package com.ellarex.ellarex2;

/**
 * The cast to ConnectFragment is deferred to run(), where a wrong target type throws
 * ClassCastException.
 */
final class ConnectFragmentRun7 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((ConnectFragment) this.target).showLanConnectedLayout();
    }

    public ConnectFragmentRun7(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
