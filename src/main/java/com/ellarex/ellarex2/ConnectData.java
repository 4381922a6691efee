package com.ellarex.ellarex2;

import com.ellarex.ellarex2.model.Device;

import java.util.concurrent.ConcurrentHashMap;

/**
 * What the app knows about the device it is connected to: its type, client id and SSID, the
 * devices kept on the phone (client id -> device), the latest readings, and the cloud device
 * chosen in the device list.
 */
public class ConnectData {

	/**
	 * Latest readings of the connected device. The service's listeners write them and set
	 * updated; the status view shows them.
	 */
	public static class ConnectedStatus {
		public float voltage;
		public float current;
		public float charged;
		public int soc;
		public boolean updated;
		public MQTTService.BatteryType batteryType;
	}

	public static Device selectedDevice;

	private static DeviceInfo.DeviceType connectedType;
	private static String connectedClientID;
	private static String connectedSSID;
	private static final ConcurrentHashMap<String, DeviceInfo> connectDeviceList = new ConcurrentHashMap<String, DeviceInfo>();
	private static final ConnectedStatus connectedStatus = new ConnectedStatus();

	public static DeviceInfo.DeviceType getConnectedType() {
		return connectedType;
	}

	public static void setConnectedType(DeviceInfo.DeviceType type) {
		connectedType = type;
	}

	public static String getConnectedClientID() {
		return connectedClientID;
	}

	public static void setConnectedClientID(String clientID) {
		connectedClientID = clientID;
	}

	public static String getConnectedSSID() {
		return connectedSSID;
	}

	public static void setConnectedSSID(String ssid) {
		connectedSSID = ssid;
	}

	public static ConcurrentHashMap<String, DeviceInfo> getConnectDeviceList() {
		return connectDeviceList;
	}

	public static ConnectedStatus getConnectedStatus() {
		return connectedStatus;
	}
}
