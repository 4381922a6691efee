package com.ellarex.ellarex2;

import android.view.View;

/**
 * Keeps the fragment strongly reachable while a view holds this listener; the view is forwarded
 * unchanged.
 */
final class ChargeFragmentClick4 implements View.OnClickListener {
    private final Object target;

    private final void invoke(View view) {
        ((ChargeFragment) this.target).showMemSubContent(view);
    }

    public ChargeFragmentClick4(Object target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
