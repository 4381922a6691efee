package com.ellarex.ellarex2;

import android.view.View;

/**
 * Holds no state besides the target; every click makes the same call with its own view.
 */
final class ChargeFragmentClick2 implements View.OnClickListener {
    private final Object target;

    private final void invoke(View view) {
        ((ChargeFragment) this.target).showChargeSubContent(view);
    }

    public ChargeFragmentClick2(Object target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
