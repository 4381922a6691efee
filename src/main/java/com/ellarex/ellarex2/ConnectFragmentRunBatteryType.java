package com.ellarex.ellarex2;

/**
 * The battery type is fixed when built; every run() passes that same value.
 */
final class ConnectFragmentRunBatteryType implements Runnable {
    private final ConnectFragment target;
    private final MQTTService.BatteryType batteryType;

    private final void invoke() {
        this.target.onBatteryTypeChanged(this.batteryType);
    }

    public ConnectFragmentRunBatteryType(ConnectFragment target, MQTTService.BatteryType batteryType) {
        this.target = target;
        this.batteryType = batteryType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
