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
        ((StatusFragment) target).showStatus();
    }

    public StatusFragmentRunnable(Object target) {
        this.target = target;
    }
}
