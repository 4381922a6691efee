/*
 * Runnable that passes a text captured at construction to the fragment's setModeUI when run, so
 * each run applies that same string.
 */
package com.ellarex.ellarex2;

final class ChargeFragmentRunMode implements Runnable {
    private final ChargeFragment target;
    private final String text;

    private final void invoke() {
        this.target.setModeUI(this.text);
    }

    public ChargeFragmentRunMode(ChargeFragment target, String text) {
        this.target = target;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
