/*
 * Runnable that dismisses the fragment's settingPopWindow; the field is read when run, not at
 * construction, so whichever window it holds at that moment is dismissed.
 */
package com.ellarex.ellarex2;

final class ConnectFragmentRunDismissSetting implements Runnable {
    private final ConnectFragment target;

    private final void invoke() {
        this.target.settingPopWindow.dismiss();
    }

    public ConnectFragmentRunDismissSetting(ConnectFragment target) {
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
