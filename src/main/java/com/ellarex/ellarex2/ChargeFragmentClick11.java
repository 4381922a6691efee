package com.ellarex.ellarex2;

import android.view.View;

/**
 * The click forwards its view unchanged; the ChargeFragment cast happens on each click rather than
 * once.
 */
final class ChargeFragmentClick11 implements View.OnClickListener {
    private final Object target;

    private final void invoke(View view) {
        ((ChargeFragment) this.target).onMemButtonClicked(view);
    }

    public ChargeFragmentClick11(Object target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
