/*
 * Click listener bound to one Button at construction; on click it passes that stored button and
 * the clicked view to showBatteryTypeChooser, and the two need not be the same view.
 */
package com.ellarex.ellarex2;

import android.view.View;
import android.widget.Button;

final class ConnectFragmentClickBatteryType implements View.OnClickListener {
    private final ConnectFragment target;
    private final Button button;

    private final void invoke(View view) {
        this.target.showBatteryTypeChooser(this.button, view);
    }

    public ConnectFragmentClickBatteryType(ConnectFragment target, Button button) {
        this.target = target;
        this.button = button;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        invoke(view);
    }
}
