/*
 * Click listener that passes the clicked view straight to the fragment's onChargeClick, so one
 * instance can be attached to any view meant to trigger it.
 */
package com.ellarex.ellarex2;

import android.view.View;

final class ConnectFragmentClickCharge implements View.OnClickListener {
    private final ConnectFragment target;

    private final void invoke(View view) {
        this.target.onChargeClick(view);
    }

    public ConnectFragmentClickCharge(ConnectFragment target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
