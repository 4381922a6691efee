/*
 * Runnable carrying one integer fixed at construction and passing it to showBoostCoolingCountDown
 * when run, so each instance always shows the number it was created with.
 */
package com.ellarex.ellarex2;

final class ChargeFragmentRunBoostCoolingCountDown implements Runnable {
    private final int value;
    private final ChargeFragment target;

    private final void invoke() {
        this.target.showBoostCoolingCountDown(this.value);
    }

    public ChargeFragmentRunBoostCoolingCountDown(int value, ChargeFragment target) {
        this.value = value;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
