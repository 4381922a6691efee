package com.ellarex.ellarex2;

/**
 * A device kept on the phone: its name, whether it is a charger or a monitor, and (for a
 * monitor) the battery type the user chose.
 */
public class DeviceInfo {

	public enum DeviceType {
		CHARGER, MONITOR
	}

	private String deviceName;
	private DeviceType deviceType;
	// AGM is the type the app falls back to when none is known.
	private MQTTService.BatteryType battteryType = MQTTService.BatteryType.AGM;

	public DeviceInfo(String name, DeviceType type) {
		deviceName = name;
		deviceType = type;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public MQTTService.BatteryType getBattteryType() {
		return battteryType;
	}

	public void setBattteryType(MQTTService.BatteryType batteryType) {
		battteryType = batteryType;
	}
}
