/*
 * Runnable that calls updateUI on the status fragment of the activity it was built with, each time
 * it runs.
 */
package com.ellarex.ellarex2.activity;

final class MainActivityStatusRunnable implements Runnable {
    private final MainActivity target;

    @Override
    public final void run() {
        runTarget();
    }

    private final void runTarget() {
        target.statusFragment.updateUI();
    }

    public MainActivityStatusRunnable(MainActivity target) {
        this.target = target;
    }
}
