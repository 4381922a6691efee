package com.ellarex.ellarex2.activity;

import com.ellarex.ellarex2.MQTTService;

/**
 * Monitor status listener that passes each reading straight on to a static method of
 * MainActivity.
 */
final class MainActivityMonitorListener implements MQTTService.OnMonitorStatusListener {

    @Override
    public final void OnMonitorStatus(float q) {
        forward(q);
    }

    private final void forward(float q) {
        MainActivity.onMonitorVoltage(q);
    }

    public MainActivityMonitorListener() {
    }
}
