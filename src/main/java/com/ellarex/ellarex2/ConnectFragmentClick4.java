package com.ellarex.ellarex2;

import android.view.View;

/**
 * Holds no state except the target, so every click makes the same call on the same fragment.
 */
final class ConnectFragmentClick4 implements View.OnClickListener {
    private final Object target;

    private final void invoke(View view) {
        ((ConnectFragment) this.target).onSetupClick(view);
    }

    public ConnectFragmentClick4(Object target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
