/*
 * Adapts a View.OnClickListener slot to ChargeFragment's toggle method, so one instance can be set
 * on many views. A null target fails only on the first click.
 */
package com.ellarex.ellarex2;

import android.view.View;

/**
 * Every click forwards its own view to toggleAdvanceMode.
 */
final class ChargeFragmentClickAdvanceMode implements View.OnClickListener {
    private final ChargeFragment target;

    private final void invoke(View view) {
        this.target.toggleAdvanceMode(view);
    }

    public ChargeFragmentClickAdvanceMode(ChargeFragment target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
