/*
 * Runnable with no captured data that calls the fragment's resetBoostUI each time it runs, so one
 * instance can be reused.
 */
package com.ellarex.ellarex2;

final class ChargeFragmentRunResetBoost implements Runnable {
    private final ChargeFragment target;

    private final void invoke() {
        this.target.resetBoostUI();
    }

    public ChargeFragmentRunResetBoost(ChargeFragment target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
