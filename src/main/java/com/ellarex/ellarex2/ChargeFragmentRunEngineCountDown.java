/*
 * Runnable that keeps one integer from construction and passes it to showEngineCountDownText when
 * run, so each instance always displays the same number however often it runs.
 */
package com.ellarex.ellarex2;

final class ChargeFragmentRunEngineCountDown implements Runnable {
    private final int value;
    private final ChargeFragment target;

    private final void invoke() {
        this.target.showEngineCountDownText(this.value);
    }

    public ChargeFragmentRunEngineCountDown(int value, ChargeFragment target) {
        this.value = value;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
