/*
 * Routes clicks to ChargeFragment.onBoostButtonClicked through a private invoke step. The fragment
 * stays strongly reachable while any view holds this listener.
 */
package com.ellarex.ellarex2;

import android.view.View;

/**
 * The clicked view is forwarded unchanged.
 */
final class ChargeFragmentClickBoost implements View.OnClickListener {
    private final ChargeFragment target;

    private final void invoke(View view) {
        this.target.onBoostButtonClicked(view);
    }

    public ChargeFragmentClickBoost(ChargeFragment target) {
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
