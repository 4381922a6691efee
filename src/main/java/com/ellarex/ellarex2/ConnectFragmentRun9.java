package com.ellarex.ellarex2;

/**
 * Runs on the calling thread; this class adds no thread handoff around the fragment method.
 */
final class ConnectFragmentRun9 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((ConnectFragment) this.target).checkApServerConnection();
    }

    public ConnectFragmentRun9(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
