package com.ellarex.ellarex2.fragment;

/**
 * Runnable that calls a fixed method on the StatusFragment it was given.
 */
final class StatusFragmentRunnable implements Runnable {
    /**
     * Must be a StatusFragment, or the cast in runTarget throws ClassCastException.
     */
    private final Object target;

    @Override
    public final void run() {
        runTarget();
    }

    private final void runTarget() {
        ((StatusFragment) target)._lambda$_com_ellarex_ellarex2_fragment_StatusFragment_lambda$0();
    }

    public StatusFragmentRunnable(Object target) {
        this.target = target;
    }
}
