package com.ellarex.ellarex2.model;

/**
 * A device of the user's account on the server. The id is the device's MAC as a number
 * (IdentifierUtils), the battery type is the ordinal of MQTTService.BatteryType.
 */
public class Device {
    public long deviceId;
    public String name;
    public int batteryType;
}
