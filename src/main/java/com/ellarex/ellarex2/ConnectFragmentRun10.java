package com.ellarex.ellarex2;

/**
 * Keeps the fragment strongly reachable until this runnable is released, even if it never runs.
 */
final class ConnectFragmentRun10 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((ConnectFragment) this.target).settingPopWindow.dismiss();
    }

    public ConnectFragmentRun10(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
