package com.ellarex.ellarex2;

/**
 * The target is cast on each run, so a non-ChargeFragment fails only when run, not when built.
 */
final class ChargeFragmentRun22 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((ChargeFragment) this.target).showBoostReadyUI();
    }

    public ChargeFragmentRun22(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
