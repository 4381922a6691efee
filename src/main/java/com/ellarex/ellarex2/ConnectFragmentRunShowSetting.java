package com.ellarex.ellarex2;

import android.widget.Button;

/**
 * The button and the device type are fixed when built; null for either is passed on unchanged.
 */
final class ConnectFragmentRunShowSetting implements Runnable {
    private final ConnectFragment target;
    private final Button button;
    private final DeviceInfo.DeviceType deviceType;

    private final void invoke() {
        this.target.showSettingPopupWindow(this.button, this.deviceType);
    }

    public ConnectFragmentRunShowSetting(ConnectFragment target, Button button, DeviceInfo.DeviceType deviceType) {
        this.target = target;
        this.button = button;
        this.deviceType = deviceType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
