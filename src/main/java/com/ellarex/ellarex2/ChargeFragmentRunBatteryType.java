package com.ellarex.ellarex2;

/**
 * The battery type is fixed when built; run() passes it on without a null check.
 */
final class ChargeFragmentRunBatteryType implements Runnable {
    private final ChargeFragment target;
    private final MQTTService.BatteryType batteryType;

    private final void invoke() {
        this.target.setBatteryTypeUI(this.batteryType);
    }

    public ChargeFragmentRunBatteryType(ChargeFragment target, MQTTService.BatteryType batteryType) {
        this.target = target;
        this.batteryType = batteryType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
