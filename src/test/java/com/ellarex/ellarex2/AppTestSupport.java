package com.ellarex.ellarex2;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellarex.ellarex2.activity.MainActivity;
import com.ellarex.ellarex2.api.ApiConfiguration;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.api.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share, as a rule. Before each test: the API stand-in on 127.0.0.1:8080 (the
 * app builds its Retrofit once per process, so every test names this one address), the broker
 * setting on 127.0.0.1 at a free port, ConnectData emptied. After it: each activity, service and
 * stand-in it started ends, last first. The statics of the app are the ones that outlive a test;
 * Robolectric renews the application, its stored preferences and the main looper itself.
 */
public class AppTestSupport extends ExternalResource {

	public ApiServer api;
	public Application app;
	/** The service bound to the last MainActivity started. */
	public MQTTService service;
	private ActivityController<MainActivity> main;
	private final Deque<AutoCloseable> ends = new ArrayDeque<>();

	@Override
	protected void before() throws Throwable {
		ApiConfiguration.BASE_URL = "http://127.0.0.1:8080/";
		constant.SERVER_ADDRESS = "127.0.0.1";
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			constant.SERVER_PORT = free.getLocalPort();
		}
		ConnectData.getConnectDeviceList().clear();
		ConnectData.selectedDevice = null;
		ConnectData.setConnectedType(null);
		ConnectData.setConnectedClientID(null);
		ConnectData.setConnectedSSID(null);
		ConnectData.ConnectedStatus status = ConnectData.getConnectedStatus();
		status.voltage = status.current = status.charged = 0;
		status.soc = 0;
		status.updated = false;
		status.batteryType = null;
		app = RuntimeEnvironment.getApplication();
		api = new ApiServer(8080);
		api.start();
		atEnd(api::stop);
	}

	@Override
	protected void after() {
		RuntimeException failure = null;
		while (!ends.isEmpty()) {
			try {
				ends.pop().close();
			} catch (Exception e) {
				failure = failure == null ? new RuntimeException(e) : failure;
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	/** Ends this after the test, before whatever was started earlier. */
	public void atEnd(AutoCloseable end) {
		ends.push(end);
	}

	/** Wi-Fi on and joined to ssid; the phone is 127.0.0.2, so the gateway is 127.0.0.1. */
	public WifiManager join(String ssid, String bssid) throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
		shadowOf(wifi).setConnectionInfo(info);
		return wifi;
	}

	public MainActivity startMain() {
		return startMain(null);
	}

	/** MainActivity (from intent, if any) with Wi-Fi on and a real MQTTService bound to it. */
	public MainActivity startMain(Intent intent) {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		ServiceController<MQTTService> mqtt = Robolectric.buildService(MQTTService.class).create();
		atEnd(mqtt::destroy);
		service = mqtt.get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MQTTService.class),
				service.onBind(null));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		atEnd(() -> main.pause().stop().destroy());
		this.main = main;
		idle();
		return main.get();
	}

	/** The last MainActivity started, made anew as after a rotation. */
	public MainActivity recreateMain() {
		main.recreate();
		idle();
		return main.get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 10000);
	}

	/** Runs the main looper until the condition holds, failing after timeoutMs of real time. */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** A finger down and up at x along the view. */
	public static void tap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
		idle();
	}

	/** The device list's row named name, laid out 480 wide. */
	public static Button row(ListView list, String name) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			Button row = list.getChildAt(i).findViewById(R.id.deviceItemButton);
			if (row != null && name.equals(row.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	public static List<String> items(ListView list) {
		List<String> items = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}
}
