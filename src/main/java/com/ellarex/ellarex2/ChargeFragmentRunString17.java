package com.ellarex.ellarex2;

/**
 * The string is captured at construction; run() always passes that same value, and null passes
 * through unchanged.
 */
final class ChargeFragmentRunString17 implements Runnable {
    private final Object target;
    private final Object text;

    private final void invoke() {
        ((ChargeFragment) this.target).setBatterySpeedUI((String) this.text);
    }

    public ChargeFragmentRunString17(Object target, Object text) {
        this.target = target;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
