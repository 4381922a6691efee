package com.ellarex.ellarex2;

import android.view.View;

/**
 * Holds the fragment strongly for as long as a view keeps this listener.
 */
final class ConnectFragmentClickAddDeviceLan implements View.OnClickListener {
    private final ConnectFragment target;

    private final void invoke(View view) {
        this.target.onAddDeviceLanClick(view);
    }

    public ConnectFragmentClickAddDeviceLan(ConnectFragment target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
