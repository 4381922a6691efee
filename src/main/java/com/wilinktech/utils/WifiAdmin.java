package com.wilinktech.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi through WifiManager: switching it on, scanning, saved networks and joining
 * one.
 */
public class WifiAdmin {

	private final WifiManager wifiManager;

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public void startScan() {
		wifiManager.startScan();
	}

	/** The latest scan results, as a list the caller may sort. */
	public List<ScanResult> getWifiList() {
		List<ScanResult> results = wifiManager.getScanResults();
		return results == null ? new ArrayList<ScanResult>() : new ArrayList<ScanResult>(results);
	}

	/** The saved networks. */
	public List<WifiConfiguration> getConfiguration() {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		return configs == null ? new ArrayList<WifiConfiguration>() : configs;
	}

	/** The saved network named ssid (saved bare or in quotes), or null. */
	public WifiConfiguration IsExsits(String ssid) {
		for (WifiConfiguration config : getConfiguration()) {
			if (config.SSID != null && (config.SSID.equals("\"" + ssid + "\"") || config.SSID.equals(ssid))) {
				return config;
			}
		}
		return null;
	}

	public void removeConfig(int netId) {
		wifiManager.removeNetwork(netId);
	}

	/**
	 * Joins the network ssid. type 1 is an open network; any other type is WPA/WPA2 with the
	 * pre-shared key pwd. An empty pwd for a secured network joins its saved configuration.
	 * Returns whether the join was started.
	 */
	public boolean connectWifi(String ssid, String pwd, int type) {
		int netId;
		if (type != 1 && (pwd == null || pwd.isEmpty())) {
			WifiConfiguration saved = IsExsits(ssid);
			if (saved == null) {
				return false;
			}
			netId = saved.networkId;
		} else {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + ssid + "\"";
			if (type == 1) {
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			} else {
				config.preSharedKey = "\"" + pwd + "\"";
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			}
			netId = wifiManager.addNetwork(config);
		}
		if (netId == -1) {
			return false;
		}
		return wifiManager.enableNetwork(netId, true);
	}

	public WifiInfo getCurrentWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	public WifiManager getWifiManger() {
		return wifiManager;
	}
}
