package com.ellarex.ellarex2;

import android.view.View;

/**
 * The target is cast to ChargeFragment on each click, so a target of another type fails only when
 * clicked.
 */
final class ChargeFragmentClick8 implements View.OnClickListener {
    private final Object target;

    private final void invoke(View view) {
        ((ChargeFragment) this.target).toggleAdvanceMode(view);
    }

    public ChargeFragmentClick8(Object target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
