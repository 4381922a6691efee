package com.ellarex.ellarex2;

import android.view.View;

/**
 * Holds the fragment strongly for as long as a view keeps this listener; the cast happens per
 * click, not at construction.
 */
final class ConnectFragmentClick1 implements View.OnClickListener {
    private final Object target;

    private final void invoke(View view) {
        ((ConnectFragment) this.target).onAddDeviceLanClick(view);
    }

    public ConnectFragmentClick1(Object target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
