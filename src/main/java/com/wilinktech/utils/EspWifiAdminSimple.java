package com.wilinktech.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * What the smart-config hand-over needs to know about the phone's Wi-Fi.
 */
public class EspWifiAdminSimple {

	private final WifiManager wifiManager;

	public EspWifiAdminSimple(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** The BSSID of the network the phone is on, or null when it is on none. */
	public String getWifiConnectedBssid() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}
}
