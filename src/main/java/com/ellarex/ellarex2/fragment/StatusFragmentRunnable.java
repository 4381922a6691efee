/*
 * A Runnable that, when run, calls showStatus on the StatusFragment given to its constructor and
 * holds that fragment.
 */
package com.ellarex.ellarex2.fragment;

final class StatusFragmentRunnable implements Runnable {
    private final StatusFragment target;

    @Override
    public final void run() {
        runTarget();
    }

    private final void runTarget() {
        target.showStatus();
    }

    public StatusFragmentRunnable(StatusFragment target) {
        this.target = target;
    }
}
