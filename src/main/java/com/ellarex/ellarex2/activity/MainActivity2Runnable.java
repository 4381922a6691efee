package com.ellarex.ellarex2.activity;

/**
 * Runnable that calls a fixed method on the MainActivity$2$2 it was given.
 */
final class MainActivity2Runnable implements Runnable {
    /**
     * Must be a MainActivity$2$2, or the cast in runTarget throws ClassCastException.
     */
    private final Object target;

    @Override
    public final void run() {
        runTarget();
    }

    private final void runTarget() {
        ((MainActivity$2$2) target)._lambda$_com_ellarex_ellarex2_activity_MainActivity$2$2_lambda$0();
    }

    public MainActivity2Runnable(Object target) {
        this.target = target;
    }
}
