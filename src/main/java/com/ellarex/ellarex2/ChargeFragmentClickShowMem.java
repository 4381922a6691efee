/*
 * Click listener that passes the clicked view straight to the fragment's showMemSubContent, so one
 * instance can be shared by any views that should trigger it.
 */
package com.ellarex.ellarex2;

import android.view.View;

final class ChargeFragmentClickShowMem implements View.OnClickListener {
    private final ChargeFragment target;

    private final void invoke(View view) {
        this.target.showMemSubContent(view);
    }

    public ChargeFragmentClickShowMem(ChargeFragment target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
