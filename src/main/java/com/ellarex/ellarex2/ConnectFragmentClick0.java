package com.ellarex.ellarex2;

import android.view.View;

/**
 * Each click forwards the clicked view unchanged; the cast throws ClassCastException if the target
 * is not a ConnectFragment.
 */
final class ConnectFragmentClick0 implements View.OnClickListener {
    private final Object target;

    private final void invoke(View view) {
        ((ConnectFragment) this.target).onAddDeviceClick(view);
    }

    public ConnectFragmentClick0(Object target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
