package com.ellarex.ellarex2;

/**
 * Both the target and the battery type are cast only when run() executes; a wrong type fails
 * there, not in the constructor.
 */
final class ConnectFragment5RunBatteryType0 implements Runnable {
    private final Object target;
    private final Object batteryType;

    private final void invoke() {
        ((ConnectFragment) this.target).onBatteryTypeChanged((MQTTService.BatteryType) this.batteryType);
    }

    public ConnectFragment5RunBatteryType0(Object target, Object batteryType) {
        this.target = target;
        this.batteryType = batteryType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
