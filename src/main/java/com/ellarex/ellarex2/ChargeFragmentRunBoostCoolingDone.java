/*
 * Runnable with no data of its own that calls the fragment's onBoostCoolingDone every time it
 * runs, so one instance can be reused.
 */
package com.ellarex.ellarex2;

final class ChargeFragmentRunBoostCoolingDone implements Runnable {
    private final ChargeFragment target;

    private final void invoke() {
        this.target.onBoostCoolingDone();
    }

    public ChargeFragmentRunBoostCoolingDone(ChargeFragment target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
