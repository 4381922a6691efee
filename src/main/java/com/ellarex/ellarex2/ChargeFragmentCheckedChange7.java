package com.ellarex.ellarex2;

/**
 * Implements MyRadioGroup's own listener interface rather than Android's; the group and int are
 * forwarded unchanged.
 */
final class ChargeFragmentCheckedChange7 implements MyRadioGroup.OnCheckedChangeListener {
    private final Object target;

    private final void invoke(MyRadioGroup myRadioGroup, int i) {
        ((ChargeFragment) this.target).onBatTypeChecked(myRadioGroup, i);
    }

    public ChargeFragmentCheckedChange7(Object target) {
        this.target = target;
    }

    @Override // com.ellarex.ellarex2.MyRadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(MyRadioGroup myRadioGroup, int i) {
        invoke(myRadioGroup, i);
    }
}
