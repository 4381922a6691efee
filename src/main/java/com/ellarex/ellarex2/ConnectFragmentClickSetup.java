/*
 * Click listener that passes the clicked view straight to the fragment's onSetupClick, so one
 * instance can be attached to any view meant to trigger it.
 */
package com.ellarex.ellarex2;

import android.view.View;

final class ConnectFragmentClickSetup implements View.OnClickListener {
    private final ConnectFragment target;

    private final void invoke(View view) {
        this.target.onSetupClick(view);
    }

    public ConnectFragmentClickSetup(ConnectFragment target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
