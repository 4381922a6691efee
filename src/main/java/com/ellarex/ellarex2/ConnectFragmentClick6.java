package com.ellarex.ellarex2;

import android.view.View;

/**
 * The cast to ConnectFragment is repeated on each click; a target of another type fails only at
 * that point.
 */
final class ConnectFragmentClick6 implements View.OnClickListener {
    private final Object target;

    private final void invoke(View view) {
        ((ConnectFragment) this.target).onStatusClick(view);
    }

    public ConnectFragmentClick6(Object target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
