/*
 * Runnable that applies a text to the fragment's battery-speed display when run; the text is
 * captured once at construction, so each run shows that same string.
 */
package com.ellarex.ellarex2;

final class ChargeFragmentRunBatterySpeed implements Runnable {
    private final ChargeFragment target;
    private final String text;

    private final void invoke() {
        this.target.setBatterySpeedUI(this.text);
    }

    public ChargeFragmentRunBatterySpeed(ChargeFragment target, String text) {
        this.target = target;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
