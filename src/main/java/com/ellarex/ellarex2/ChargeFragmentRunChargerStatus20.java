package com.ellarex.ellarex2;

/**
 * Stores the reference, not a copy, so run() passes that object as it stands at that moment.
 */
final class ChargeFragmentRunChargerStatus20 implements Runnable {
    private final Object target;
    private final Object chargerStatus;

    private final void invoke() {
        ((ChargeFragment) this.target).setChargerStatusUI((MQTTService.ChargerStatus) this.chargerStatus);
    }

    public ChargeFragmentRunChargerStatus20(Object target, Object chargerStatus) {
        this.target = target;
        this.chargerStatus = chargerStatus;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
