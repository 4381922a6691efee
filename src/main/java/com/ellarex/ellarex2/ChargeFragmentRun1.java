package com.ellarex.ellarex2;

/**
 * Keeps the fragment strongly reachable for as long as this runnable is held or queued.
 */
final class ChargeFragmentRun1 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((ChargeFragment) this.target).resetBoostUI();
    }

    public ChargeFragmentRun1(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
