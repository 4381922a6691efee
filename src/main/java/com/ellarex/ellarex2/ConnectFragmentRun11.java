package com.ellarex.ellarex2;

import android.widget.Button;

/**
 * The button and the device type are fixed when built and both cast at run time; null for either
 * passes the cast unchanged.
 */
final class ConnectFragmentRun11 implements Runnable {
    private final Object target;
    private final Object button;
    private final Object deviceType;

    private final void invoke() {
        ((ConnectFragment) this.target).showSettingPopupWindow((Button) this.button, (DeviceInfo.DeviceType) this.deviceType);
    }

    public ConnectFragmentRun11(Object target, Object button, Object deviceType) {
        this.target = target;
        this.button = button;
        this.deviceType = deviceType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
