/*
 * Has no debounce and no state besides the fragment, so every click reaches
 * ChargeFragment.onChargeButtonClicked, even rapid repeats.
 */
package com.ellarex.ellarex2;

import android.view.View;

/**
 * Every click forwards its own view.
 */
final class ChargeFragmentClickCharge implements View.OnClickListener {
    private final ChargeFragment target;

    private final void invoke(View view) {
        this.target.onChargeButtonClicked(view);
    }

    public ChargeFragmentClickCharge(ChargeFragment target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
