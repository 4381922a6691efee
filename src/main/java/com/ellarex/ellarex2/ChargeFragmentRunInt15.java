package com.ellarex.ellarex2;

/**
 * The value is captured once; every run() forwards the same int, with no range check here.
 */
final class ChargeFragmentRunInt15 implements Runnable {
    private final int value;
    private final Object target;

    private final void invoke() {
        ((ChargeFragment) this.target).showBoostCountDown(this.value);
    }

    public ChargeFragmentRunInt15(int i, Object target) {
        this.value = i;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
