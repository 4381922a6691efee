package com.ellarex.ellarex2.activity;

/**
 * Runnable that calls a fixed method on the MainActivity it was given.
 */
final class MainActivity2Runnable implements Runnable {
    /**
     * Must be a MainActivity, or the cast in runTarget throws ClassCastException.
     */
    private final Object target;

    @Override
    public final void run() {
        runTarget();
    }

    private final void runTarget() {
        ((MainActivity) target).statusFragment.updateUI();
    }

    public MainActivity2Runnable(Object target) {
        this.target = target;
    }
}
