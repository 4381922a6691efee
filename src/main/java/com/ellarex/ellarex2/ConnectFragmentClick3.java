package com.ellarex.ellarex2;

import android.view.View;

/**
 * The target is not checked; a null target makes the first click throw NullPointerException
 * instead of failing in the constructor.
 */
final class ConnectFragmentClick3 implements View.OnClickListener {
    private final Object target;

    private final void invoke(View view) {
        ((ConnectFragment) this.target).onDisconnectClick(view);
    }

    public ConnectFragmentClick3(Object target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
