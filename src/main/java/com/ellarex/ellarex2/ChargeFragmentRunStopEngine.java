/*
 * Runnable with no captured data that calls the fragment's stopEngineStartCommand each time it
 * runs; it holds only the fragment reference.
 */
package com.ellarex.ellarex2;

final class ChargeFragmentRunStopEngine implements Runnable {
    private final ChargeFragment target;

    private final void invoke() {
        this.target.stopEngineStartCommand();
    }

    public ChargeFragmentRunStopEngine(ChargeFragment target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
