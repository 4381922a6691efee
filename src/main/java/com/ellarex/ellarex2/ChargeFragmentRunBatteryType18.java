package com.ellarex.ellarex2;

/**
 * The battery type reference is fixed when built; run() casts it to MQTTService.BatteryType
 * without a null check.
 */
final class ChargeFragmentRunBatteryType18 implements Runnable {
    private final Object target;
    private final Object batteryType;

    private final void invoke() {
        ((ChargeFragment) this.target).setBatteryTypeUI((MQTTService.BatteryType) this.batteryType);
    }

    public ChargeFragmentRunBatteryType18(Object target, Object batteryType) {
        this.target = target;
        this.batteryType = batteryType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
