package com.ellarex.ellarex2;

/**
 * Each run() repeats the call; nothing here stops it from running more than once.
 */
final class ChargeFragmentRun13 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((ChargeFragment) this.target).startEngineStartCommand();
    }

    public ChargeFragmentRun13(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
