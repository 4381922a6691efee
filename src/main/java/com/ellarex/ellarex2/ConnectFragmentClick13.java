package com.ellarex.ellarex2;

import android.view.View;

/**
 * The target is stored as Object and cast to ConnectFragment on every click, so a wrong type fails
 * only when clicked.
 */
final class ConnectFragmentClick13 implements View.OnClickListener {
    private final Object target;

    private final void invoke(View view) {
        ((ConnectFragment) this.target).openWifiSettings(view);
    }

    public ConnectFragmentClick13(Object target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
