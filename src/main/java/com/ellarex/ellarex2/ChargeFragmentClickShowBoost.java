/*
 * Click listener that hands the clicked view to the fragment's showBoostSubContent, so one
 * instance can be attached to any view that should trigger that call.
 */
package com.ellarex.ellarex2;

import android.view.View;

final class ChargeFragmentClickShowBoost implements View.OnClickListener {
    private final ChargeFragment target;

    private final void invoke(View view) {
        this.target.showBoostSubContent(view);
    }

    public ChargeFragmentClickShowBoost(ChargeFragment target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
