/*
 * Runnable that keeps a float captured at construction and hands it to showBoostVoltage when run,
 * so every run of an instance shows that value.
 */
package com.ellarex.ellarex2;

final class ChargeFragmentRunBoostVoltage implements Runnable {
    private final float value;
    private final ChargeFragment target;

    private final void invoke() {
        this.target.showBoostVoltage(this.value);
    }

    public ChargeFragmentRunBoostVoltage(float value, ChargeFragment target) {
        this.value = value;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
