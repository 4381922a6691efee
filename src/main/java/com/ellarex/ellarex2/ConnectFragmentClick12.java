package com.ellarex.ellarex2;

import android.view.View;
import android.widget.Button;

/**
 * The button and the target are both stored as Object and cast on each click; the clicked view is
 * passed after the button.
 */
final class ConnectFragmentClick12 implements View.OnClickListener {
    private final Object target;
    private final Object button;

    private final void invoke(View view) {
        ((ConnectFragment) this.target).confirmDeleteDevice((Button) this.button, view);
    }

    public ConnectFragmentClick12(Object target, Object button) {
        this.target = target;
        this.button = button;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
