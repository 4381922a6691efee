package com.ellarex.ellarex2;

/**
 * The int is copied at construction, so later changes to the source variable do not reach run().
 */
final class ChargeFragmentRunInt21 implements Runnable {
    private final int value;
    private final Object target;

    private final void invoke() {
        ((ChargeFragment) this.target).showBoostCoolingCountDown(this.value);
    }

    public ChargeFragmentRunInt21(int i, Object target) {
        this.value = i;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
