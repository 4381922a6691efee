package com.ellarex.ellarex2;

import android.view.View;

/**
 * The clicked view goes straight through; this class adds no filtering, so repeated clicks each
 * reach the fragment.
 */
final class ConnectFragmentClick5 implements View.OnClickListener {
    private final Object target;

    private final void invoke(View view) {
        ((ConnectFragment) this.target).onChargeClick(view);
    }

    public ConnectFragmentClick5(Object target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
