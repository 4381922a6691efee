/*
 * Click listener that passes the clicked view straight to the fragment's onDisconnectClick, so one
 * instance can be shared by any views meant to trigger that call.
 */
package com.ellarex.ellarex2;

import android.view.View;

final class ConnectFragmentClickDisconnect implements View.OnClickListener {
    private final ConnectFragment target;

    private final void invoke(View view) {
        this.target.onDisconnectClick(view);
    }

    public ConnectFragmentClickDisconnect(ConnectFragment target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
