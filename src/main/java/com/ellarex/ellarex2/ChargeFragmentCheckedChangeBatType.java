/*
 * Forwards checked-change events from a MyRadioGroup to the fragment's battery-type handler,
 * passing the group and the newly checked id through unchanged and adding no logic of its own.
 */
package com.ellarex.ellarex2;

final class ChargeFragmentCheckedChangeBatType implements MyRadioGroup.OnCheckedChangeListener {
    private final ChargeFragment target;

    private final void invoke(MyRadioGroup myRadioGroup, int checkedId) {
        this.target.onBatTypeChecked(myRadioGroup, checkedId);
    }

    public ChargeFragmentCheckedChangeBatType(ChargeFragment target) {
        this.target = target;
    }

    @Override // com.ellarex.ellarex2.MyRadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(MyRadioGroup myRadioGroup, int checkedId) {
        invoke(myRadioGroup, checkedId);
    }
}
