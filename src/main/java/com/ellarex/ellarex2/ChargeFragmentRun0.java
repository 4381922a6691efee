package com.ellarex.ellarex2;

/**
 * Does no thread switch; the fragment method runs on whichever thread calls run().
 */
final class ChargeFragmentRun0 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((ChargeFragment) this.target).onBoostCoolingDone();
    }

    public ChargeFragmentRun0(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
