package com.ellarex.ellarex2;

/**
 * The float is copied when built; NaN or infinity would be forwarded unchanged, since there is no
 * range check here.
 */
final class ChargeFragmentRunFloat16 implements Runnable {
    private final float value;
    private final Object target;

    private final void invoke() {
        ((ChargeFragment) this.target).showBoostVoltage(this.value);
    }

    public ChargeFragmentRunFloat16(float f, Object target) {
        this.value = f;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
