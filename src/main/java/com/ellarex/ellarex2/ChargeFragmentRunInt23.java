package com.ellarex.ellarex2;

/**
 * The primitive is copied into this object, so run() is unaffected by what the caller changes
 * afterwards.
 */
final class ChargeFragmentRunInt23 implements Runnable {
    private final int value;
    private final Object target;

    private final void invoke() {
        ((ChargeFragment) this.target).showEngineCountDownText(this.value);
    }

    public ChargeFragmentRunInt23(int i, Object target) {
        this.value = i;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
