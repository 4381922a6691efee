package com.ellarex.ellarex2;

import android.widget.RadioGroup;

/**
 * The checked id from RadioGroup is passed through unchanged; Android reports -1 when the
 * selection is cleared.
 */
final class ChargeFragmentCheckedChange6 implements RadioGroup.OnCheckedChangeListener {
    private final Object target;

    private final void invoke(RadioGroup radioGroup, int i) {
        ((ChargeFragment) this.target).onModeChecked(radioGroup, i);
    }

    public ChargeFragmentCheckedChange6(Object target) {
        this.target = target;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        invoke(radioGroup, i);
    }
}
