package com.wilinktech.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ellarex.ellarex2.constant;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Small helpers for views, Wi-Fi and the charger's byte frames.
 */
public class AndroidUtils {

	/** Time limit of ping() in ms. */
	private static final int PING_TIMEOUT = 3000;

	/**
	 * Typefaces loaded from the app's assets, each loaded once.
	 */
	public static class FontCache {
		private static final Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

		/**
		 * Returns the typeface at the asset path name, or null when it cannot be loaded.
		 */
		public static Typeface get(String name, Context context) {
			Typeface tf = fontCache.get(name);
			if (tf == null) {
				try {
					tf = Typeface.createFromAsset(context.getAssets(), name);
				} catch (Exception e) {
					return null;
				}
				fontCache.put(name, tf);
			}
			return tf;
		}
	}

	/**
	 * Sets the font at the asset path fontPath on every TextView (buttons and edit texts too)
	 * under root.
	 */
	public static void changeFont(Context context, ViewGroup root, String fontPath) {
		Typeface tf = FontCache.get(fontPath, context);
		if (tf == null) {
			return;
		}
		setTypeface(root, tf);
	}

	private static void setTypeface(ViewGroup group, Typeface tf) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTypeface(tf);
			} else if (child instanceof ViewGroup) {
				setTypeface((ViewGroup) child, tf);
			}
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * A touch on any part of view that is neither an edit text nor clickable hides the soft
	 * keyboard. Clickable views keep the touch listeners they have.
	 */
	public static void setAutoHideInputMethod(final Context context, View view) {
		if (!(view instanceof EditText) && !view.isClickable()) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setAutoHideInputMethod(context, group.getChildAt(i));
			}
		}
	}

	/**
	 * ip is the phone's address as WifiInfo gives it (first octet in the low byte). Returns the
	 * gateway of its network, the same address ending in .1: the charger when the phone is on the
	 * charger's own network. 0 (no address) gives "0.0.0.1".
	 */
	public static String intToHostIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + ".1";
	}

	/**
	 * The phone's Wi-Fi address (first octet in the low byte), 0 when it has none.
	 */
	public static int getWifiIP(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? 0 : info.getIpAddress();
	}

	/** Unsigned, least significant byte first. */
	public static int little_bytesToInt(byte[] bytes) {
		int value = 0;
		for (int i = bytes.length - 1; i >= 0; i--) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	/** Most significant byte first. */
	public static int big_bytesToInt(byte[] bytes) {
		int value = 0;
		for (int i = 0; i < bytes.length; i++) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	/** The low byte of the sum of the first len bytes. */
	public static byte getCheckSum(byte[] data, int len) {
		int sum = 0;
		for (int i = 0; i < len; i++) {
			sum += data[i] & 0xFF;
		}
		return (byte) (sum & 0xFF);
	}

	/** A reply's sub code is the request's with the top bit set. */
	public static boolean isResponseData(byte subFlag) {
		return (subFlag & 0x80) != 0;
	}

	/**
	 * True when the cloud server (constant.SERVER_ADDRESS, port constant.SERVER_PORT) accepts a
	 * connection within PING_TIMEOUT ms.
	 */
	public static boolean ping() {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(constant.SERVER_ADDRESS, constant.SERVER_PORT), PING_TIMEOUT);
			return true;
		} catch (IOException | IllegalArgumentException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/**
	 * Shows a "Warning" dialog with message and YES/NO buttons. A null listener just closes the
	 * dialog.
	 */
	public static void buildAlertDialog(boolean cancelable, Context context, String message,
			DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Warning")
				.setCancelable(cancelable)
				.setPositiveButton("YES", onYes)
				.setNegativeButton("NO", onNo)
				.show();
	}

	/** Removes repeated entries in place, keeping the first of each in its place. */
	public static <T> void removeDuplicateWithOrder(List<T> list) {
		Set<T> seen = new HashSet<T>();
		List<T> kept = new ArrayList<T>();
		for (T element : list) {
			if (seen.add(element)) {
				kept.add(element);
			}
		}
		list.clear();
		list.addAll(kept);
	}

	/**
	 * The security of a scanned network from its capabilities: "WPA2" (RSN, also WPA3), "WPA",
	 * "WEP" or "OPEN".
	 */
	public static String getEncryptMode(ScanResult scanResult) {
		String capabilities = scanResult.capabilities == null ? "" : scanResult.capabilities;
		if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
			return "WPA2";
		} else if (capabilities.contains("WPA")) {
			return "WPA";
		} else if (capabilities.contains("WEP")) {
			return "WEP";
		}
		return "OPEN";
	}

	/** True when a saved network needs no key: key management NONE and no WEP key. */
	public static boolean isOpenWifiMode(WifiConfiguration configuration) {
		boolean noWepKey = configuration.wepKeys == null || configuration.wepKeys[0] == null;
		return configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE) && noWepKey;
	}
}
