/*
 * Relays checked-change events from the platform RadioGroup, not MyRadioGroup, to the fragment's
 * mode handler, passing the group and the checked id through unchanged so the fragment decides
 * everything.
 */
package com.ellarex.ellarex2;

import android.widget.RadioGroup;

final class ChargeFragmentCheckedChangeMode implements RadioGroup.OnCheckedChangeListener {
    private final ChargeFragment target;

    private final void invoke(RadioGroup radioGroup, int checkedId) {
        this.target.onModeChecked(radioGroup, checkedId);
    }

    public ChargeFragmentCheckedChangeMode(ChargeFragment target) {
        this.target = target;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        invoke(radioGroup, checkedId);
    }
}
