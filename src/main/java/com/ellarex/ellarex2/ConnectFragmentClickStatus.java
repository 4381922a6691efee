/*
 * Adapts View.OnClickListener to ConnectFragment.onStatusClick. Because the target field is final,
 * one listener always serves the same fragment and keeps it reachable while any view holds it.
 */
package com.ellarex.ellarex2;

import android.view.View;

/**
 * Every click forwards its own view to onStatusClick.
 */
final class ConnectFragmentClickStatus implements View.OnClickListener {
    private final ConnectFragment target;

    private final void invoke(View view) {
        this.target.onStatusClick(view);
    }

    public ConnectFragmentClickStatus(ConnectFragment target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
