/*
 * Connects a view's click to ConnectFragment.openWifiSettings. Nothing is filtered or debounced
 * here, and the call runs on whichever thread delivers the click, normally Android's main thread.
 */
package com.ellarex.ellarex2;

import android.view.View;

/**
 * Every click forwards its own view to openWifiSettings.
 */
final class ConnectFragmentClickWifiSettings implements View.OnClickListener {
    private final ConnectFragment target;

    private final void invoke(View view) {
        this.target.openWifiSettings(view);
    }

    public ConnectFragmentClickWifiSettings(ConnectFragment target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
