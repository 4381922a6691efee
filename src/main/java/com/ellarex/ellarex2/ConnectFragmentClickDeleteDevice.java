package com.ellarex.ellarex2;

import android.view.View;
import android.widget.Button;

/**
 * The button is fixed when built; the clicked view is passed after the button.
 */
final class ConnectFragmentClickDeleteDevice implements View.OnClickListener {
    private final ConnectFragment target;
    private final Button button;

    private final void invoke(View view) {
        this.target.confirmDeleteDevice(this.button, view);
    }

    public ConnectFragmentClickDeleteDevice(ConnectFragment target, Button button) {
        this.target = target;
        this.button = button;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
