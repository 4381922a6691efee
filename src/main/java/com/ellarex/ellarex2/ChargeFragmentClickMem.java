/*
 * Sends each click to ChargeFragment.onMemButtonClicked on the thread Android delivers clicks on.
 * The listener keeps no state besides the fragment.
 */
package com.ellarex.ellarex2;

import android.view.View;

/**
 * The click forwards its view unchanged.
 */
final class ChargeFragmentClickMem implements View.OnClickListener {
    private final ChargeFragment target;

    private final void invoke(View view) {
        this.target.onMemButtonClicked(view);
    }

    public ChargeFragmentClickMem(ChargeFragment target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
