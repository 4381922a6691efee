/*
 * Click listener that passes the clicked view to the fragment's showChargeSubContent, so the same
 * instance can serve every view that should trigger that call.
 */
package com.ellarex.ellarex2;

import android.view.View;

final class ChargeFragmentClickShowCharge implements View.OnClickListener {
    private final ChargeFragment target;

    private final void invoke(View view) {
        this.target.showChargeSubContent(view);
    }

    public ChargeFragmentClickShowCharge(ChargeFragment target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
