package com.ellarex.ellarex2.activity;

import com.ellarex.ellarex2.MQTTService;

/**
 * Monitor status listener that passes each reading straight on to a static method of
 * MainActivity.
 */
final class MainActivityMonitorListener implements MQTTService.OnMonitorStatusListener {

    @Override
    public final void OnMonitorStatus(float voltage) {
        forward(voltage);
    }

    private final void forward(float voltage) {
        MainActivity.onMonitorVoltage(voltage);
    }

    public MainActivityMonitorListener() {
    }
}
