package com.ellarex.ellarex2;

import android.view.View;

/**
 * The clicked view is forwarded unchanged; a target that is not a ChargeFragment fails on the
 * first click.
 */
final class ChargeFragmentClick10 implements View.OnClickListener {
    private final Object target;

    private final void invoke(View view) {
        ((ChargeFragment) this.target).onBoostButtonClicked(view);
    }

    public ChargeFragmentClick10(Object target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
