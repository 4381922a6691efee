/*
 * Runnable that hands a MQTTService.ChargerStatus to setChargerStatusUI when run; only the
 * reference given at construction is stored, not a copy, so the fragment receives that same
 * object.
 */
package com.ellarex.ellarex2;

final class ChargeFragmentRunChargerStatus implements Runnable {
    private final ChargeFragment target;
    private final MQTTService.ChargerStatus chargerStatus;

    private final void invoke() {
        this.target.setChargerStatusUI(this.chargerStatus);
    }

    public ChargeFragmentRunChargerStatus(ChargeFragment target, MQTTService.ChargerStatus chargerStatus) {
        this.target = target;
        this.chargerStatus = chargerStatus;
    }

    @Override // java.lang.Runnable
    public final void run() {
        invoke();
    }
}
