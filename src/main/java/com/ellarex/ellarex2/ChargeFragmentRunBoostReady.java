package com.ellarex.ellarex2;

/**
 * Each run() makes the same call on the same fragment.
 */
final class ChargeFragmentRunBoostReady implements Runnable {
    private final ChargeFragment target;

    private final void invoke() {
        this.target.showBoostReadyUI();
    }

    public ChargeFragmentRunBoostReady(ChargeFragment target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
