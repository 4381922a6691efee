package com.ellarex.ellarex2;

/**
 * The constructor accepts null; a null target makes run() throw NullPointerException.
 */
final class ChargeFragmentRun14 implements Runnable {
    private final Object target;

    private final void invoke() {
        ((ChargeFragment) this.target).stopEngineStartCommand();
    }

    public ChargeFragmentRun14(Object target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
