/*
 * Touch listener that delegates to onLanSelectTouch and returns that method's result unchanged, so
 * the fragment's boolean alone decides whether Android treats the touch event as consumed.
 */
package com.ellarex.ellarex2;

import android.view.MotionEvent;
import android.view.View;

final class ConnectFragmentTouchLanSelect implements View.OnTouchListener {
    private final ConnectFragment target;

    private final boolean invoke(View view, MotionEvent motionEvent) {
        return this.target.onLanSelectTouch(view, motionEvent);
    }

    public ConnectFragmentTouchLanSelect(ConnectFragment target) {
        this.target = target;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return invoke(view, motionEvent);
    }
}
