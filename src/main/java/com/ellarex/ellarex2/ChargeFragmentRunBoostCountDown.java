/*
 * Runnable that stores one countdown integer at construction and passes it to showBoostCountDown
 * when run, so each instance always reports the same number.
 */
package com.ellarex.ellarex2;

final class ChargeFragmentRunBoostCountDown implements Runnable {
    private final int value;
    private final ChargeFragment target;

    private final void invoke() {
        this.target.showBoostCountDown(this.value);
    }

    public ChargeFragmentRunBoostCountDown(int value, ChargeFragment target) {
        this.value = value;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
