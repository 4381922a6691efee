package com.ellarex.ellarex2;

import android.view.View;
import android.widget.Button;

/**
 * The button is fixed at construction and passed on every click together with the clicked view,
 * which may be a different view.
 */
final class ConnectFragmentClick14 implements View.OnClickListener {
    private final Object target;
    private final Object button;

    private final void invoke(View view) {
        ((ConnectFragment) this.target).showBatteryTypeChooser((Button) this.button, view);
    }

    public ConnectFragmentClick14(Object target, Object button) {
        this.target = target;
        this.button = button;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
