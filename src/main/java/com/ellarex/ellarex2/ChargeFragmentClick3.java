package com.ellarex.ellarex2;

import android.view.View;

/**
 * A null target is accepted and throws NullPointerException on the first click rather than at
 * construction.
 */
final class ChargeFragmentClick3 implements View.OnClickListener {
    private final Object target;

    private final void invoke(View view) {
        ((ChargeFragment) this.target).showBoostSubContent(view);
    }

    public ChargeFragmentClick3(Object target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
