/*
 * Passes each click to ConnectFragment.onAddDeviceClick. The only state is the fragment reference,
 * fixed at construction and not null-checked, so a null target fails on the first click.
 */
package com.ellarex.ellarex2;

import android.view.View;

/**
 * Each click forwards the clicked view unchanged.
 */
final class ConnectFragmentClickAddDevice implements View.OnClickListener {
    private final ConnectFragment target;

    private final void invoke(View view) {
        this.target.onAddDeviceClick(view);
    }

    public ConnectFragmentClickAddDevice(ConnectFragment target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
