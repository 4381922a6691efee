/*
 * Runnable that passes an integer fixed at construction to showEngineCoolingUI when run, so each
 * instance always applies the value it was built with.
 */
package com.ellarex.ellarex2;

final class ChargeFragmentRunEngineCooling implements Runnable {
    private final int value;
    private final ChargeFragment target;

    private final void invoke() {
        this.target.showEngineCoolingUI(this.value);
    }

    public ChargeFragmentRunEngineCooling(int value, ChargeFragment target) {
        this.value = value;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
