package com.ellarex.ellarex2;

import android.view.View;

/**
 * Every click forwards its own view; the ChargeFragment cast is done per click, not at
 * construction.
 */
final class ChargeFragmentClick9 implements View.OnClickListener {
    private final Object target;

    private final void invoke(View view) {
        ((ChargeFragment) this.target).onChargeButtonClicked(view);
    }

    public ChargeFragmentClick9(Object target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
