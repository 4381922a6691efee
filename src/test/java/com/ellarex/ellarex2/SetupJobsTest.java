package com.ellarex.ellarex2;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellarex.ellarex2.activity.MainActivity;
import com.ellarex.ellarex2.api.ApiConfiguration;
import com.ellarex.ellarex2.model.DeviceRequest;
import com.ellarex.ellarex2.model.User;
import com.ellarex.ellarex2.util.IdentifierUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.api.ApiServer;
import standin.broker.Broker;
import standin.charger.Charger;
import standin.charger.SetupPort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a charger, setting it up onto the home network, and the device list's settings popup,
 * against the API, broker and charger stand-ins. The test plays the phone's system: it sets the
 * scan results and joins the network the app asks to join (phone address 127.0.0.2, so the
 * charger is at 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest {

	private static final String MAC = "A4B1C2D3E4F5";
	private static final String EMAIL = "owner@example.com";
	private static final String HOME = "HomeNet";
	private static final String HOME_BSSID = "11:22:33:44:55:66";

	private ApiServer api;
	private Broker broker;
	private Charger charger;
	private SetupPort setupPort;
	private WifiManager wifi;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private User user;
	private String chargerNet;

	@Before
	public void setUp() throws Exception {
		ApiConfiguration.BASE_URL = "http://127.0.0.1:8080/";
		constant.SERVER_ADDRESS = "127.0.0.1";
		api = new ApiServer(8080);
		api.start();
		api.addAccount(EMAIL, "secret123", "Ann", "Owner");
		broker = new Broker(constant.SERVER_PORT);
		broker.start();
		charger = new Charger(MAC, "charger");
		charger.startLan(5001);
		setupPort = new SetupPort(charger, "127.0.0.1", constant.SERVER_PORT);
		setupPort.start();
		chargerNet = setupPort.getApName();

		user = ApiConfiguration.getConfiguredUserApi().login(EMAIL, "secret123").execute().body();
		MyApplication.getApplicationState().setUser(user);
		ConnectData.getConnectDeviceList().clear();

		Application app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setScanResults(Arrays.asList(scan("Cafe", -60, "[WPA-PSK-TKIP][ESS]"),
				scan(chargerNet, -75, "[WPA2-PSK-CCMP][ESS]"), scan(HOME, -40, "[WPA2-PSK-CCMP][ESS]"),
				scan(HOME, -48, "[WPA2-PSK-CCMP][ESS]")));
		join(HOME, HOME_BSSID);

		Intent service = new Intent(MQTTService.MSG_ACTION).setPackage(app.getPackageName());
		MQTTService mqtt = Robolectric.buildService(MQTTService.class, service).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
				new ComponentName(app, MQTTService.class), mqtt.onBind(service));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		setupPort.stop();
		charger.stop();
		broker.stop();
		api.stop();
	}

	@Test
	public void addDeviceJoinsTheChargerNetworkAndConnectsOverLan() throws Exception {
		View wizard = openAddDevice();
		assertEquals("Congratulations!", text(wizard, R.id.txtDialogTitle));
		assertEquals(DeviceInfo.DeviceType.CHARGER, ConnectData.getConnectedType());
		Pair<Integer, Boolean> joined = shadowOf(wifi).getLastEnabledNetwork();
		assertEquals("\"chargerpw\"", shadowOf(wifi).getWifiConfiguration(joined.first).preSharedKey);
	}

	@Test
	public void addDeviceRefusesAShortPasswordAndReportsASilentCharger() throws Exception {
		setupPort.stop();
		activity.findViewById(R.id.btn_connect).performClick();
		activity.findViewById(R.id.btnTopAdddevice).performClick();
		idle();
		View wizard = activity.getFragmentManager().findFragmentByTag("AddDeviceWizard").getView();
		ListView list = openList(wizard.findViewById(R.id.btn_wifiList), false);
		list.performItemClick(null, 0, 0);
		((EditText) wizard.findViewById(R.id.editTxt_WifiPwd)).setText("short");
		wizard.findViewById(R.id.btnContinue).performClick();
		assertEquals("PASSWORD IS NOT CORRECT", text(wizard, R.id.txtConWizardMsg));

		((EditText) wizard.findViewById(R.id.editTxt_WifiPwd)).setText("chargerpw");
		wizard.findViewById(R.id.btnContinue).performClick();
		joinWhenAsked(chargerNet, "02:00:00:00:00:01");
		waitFor("the error", () -> text(wizard, R.id.txtConWizardMsg).length() > 0, 20000);
		assertEquals("BATTERY TENDER NOT CONNECTED - PLEASE TRY AGAIN", text(wizard, R.id.txtConWizardMsg));
	}

	@Test
	public void setUpRenamesTheChargerAndHandsItTheHomeNetwork() throws Exception {
		View setup = openSetup();
		((EditText) setup.findViewById(R.id.EditTxt_name)).setText("Garage");
		setup.findViewById(R.id.btnNext).performClick();
		waitFor("the password step", () -> shown(setup, R.id.content_password), 10000);
		assertEquals("Garage", setupPort.getApName());
		((EditText) setup.findViewById(R.id.EditTxt_pwd)).setText("newpass123");
		((EditText) setup.findViewById(R.id.EditTxt_confirmPwd)).setText("newpass123");
		setup.findViewById(R.id.btnNext).performClick();
		waitFor("the Wi-Fi step", () -> shown(setup, R.id.content_wifi), 10000);
		assertEquals("newpass123", setupPort.getApPassword());

		startWifiStep(setup);
		joinWhenAsked(HOME, HOME_BSSID);
		waitFor("the registration", () -> user.chargers.size() == 1, 30000);
		assertTrue(shown(setup, R.id.content_wifi_connect));
		setup.findViewById(R.id.btnNext).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(shown(setup, R.id.content_setup_complete));

		assertEquals(user.getTopic(), setupPort.getOwner());
		assertEquals(HOME, setupPort.getHomeSsid());
		assertEquals("homepass1", setupPort.getHomePassword());
		assertEquals(IdentifierUtils.longForIdentifier(MAC), account().chargers.get(0).deviceId);
		assertEquals("Garage", account().chargers.get(0).name);
		ListView list = activity.findViewById(R.id.connectList);
		assertEquals(Arrays.asList("Garage"), items(list));

		// the charger now answers through the broker as the user's charger
		setup.findViewById(R.id.btnCancel).performClick();
		Button row = row(list, "Garage");
		long now = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 1, 0));
		waitFor("the cloud connection", () -> activity.findViewById(R.id.btn_charge).isEnabled(), 20000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.connectedLayout_main).getVisibility());
	}

	@Test
	public void setUpShowsTheNameThePasswordRulesAndTheChargerErrors() throws Exception {
		View setup = openSetup();
		((EditText) setup.findViewById(R.id.EditTxt_name)).setText("ABCDEFGHIJKLMNOP");
		setup.findViewById(R.id.btnNext).performClick();
		assertTrue(shown(setup, R.id.txtNameTooLong));
		((EditText) setup.findViewById(R.id.EditTxt_name)).setText("ABCDEFGHIJKLMNO");
		setup.findViewById(R.id.btnNext).performClick();
		waitFor("the password step", () -> shown(setup, R.id.content_password), 10000);

		((EditText) setup.findViewById(R.id.EditTxt_pwd)).setText("1234567");
		((EditText) setup.findViewById(R.id.EditTxt_confirmPwd)).setText("1234567");
		setup.findViewById(R.id.btnNext).performClick();
		assertEquals("Passwords must be 8-16 characters.", text(setup, R.id.txtPwdNotMatch));
		((EditText) setup.findViewById(R.id.EditTxt_pwd)).setText("12345678901234567");
		((EditText) setup.findViewById(R.id.EditTxt_confirmPwd)).setText("12345678901234567");
		setup.findViewById(R.id.btnNext).performClick();
		assertEquals("Passwords must be 8-16 characters.", text(setup, R.id.txtPwdNotMatch));
		((EditText) setup.findViewById(R.id.EditTxt_confirmPwd)).setText("1234567890123456");
		((EditText) setup.findViewById(R.id.EditTxt_pwd)).setText("1234567890123457");
		setup.findViewById(R.id.btnNext).performClick();
		assertEquals("Passwords must match", text(setup, R.id.txtPwdNotMatch));
		((EditText) setup.findViewById(R.id.EditTxt_pwd)).setText("1234567890123456");
		setup.findViewById(R.id.btnNext).performClick();
		waitFor("the Wi-Fi step", () -> shown(setup, R.id.content_wifi), 10000);

		setupPort.failWith("AT+ADDSUB", "+ERR=SUBFULL");
		startWifiStep(setup);
		waitFor("the error", () -> shown(setup, R.id.txtWifiNotMatch), 10000);
		assertEquals("SAVED TOO MUCH DEVICE", text(setup, R.id.txtWifiNotMatch));
		assertEquals(null, setupPort.getOwner());
	}

	@Test
	public void deviceSettingsOpenWifiSettingsRetypeAMonitorAndDeleteACharger() throws Exception {
		DeviceRequest boat = new DeviceRequest();
		boat.token = user.token;
		boat.deviceId = 0xA1;
		boat.name = "Boat";
		ApiConfiguration.getConfiguredMonitorApi().addMonitor(boat).execute();
		DeviceRequest truck = new DeviceRequest();
		truck.token = user.token;
		truck.deviceId = 0xB2;
		truck.name = "Truck";
		user.update(ApiConfiguration.getConfiguredChargerApi().addCharger(truck).execute().body());
		activity.findViewById(R.id.btn_connect).performClick();
		idle();
		ListView list = activity.findViewById(R.id.connectList);
		assertEquals(Arrays.asList("Boat", "Truck"), items(list));

		View truckSettings = settingsOf(list, "Truck").getContentView();
		assertEquals(View.GONE, truckSettings.findViewById(R.id.btnBatteryType).getVisibility());
		truckSettings.findViewById(R.id.btnUpdateWifiSetting).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		PopupWindow boatSettings = settingsOf(list, "Boat");
		boatSettings.getContentView().findViewById(R.id.btnBatteryType).performClick();
		idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btnBatteryTypeLithium).performClick();
		waitFor("the monitor's update", () -> account().monitors.get(0).batteryType
				== MQTTService.BatteryType.LITHIUM.ordinal(), 10000);

		settingsOf(list, "Truck").getContentView().findViewById(R.id.btnDeleteDevice).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the deletion", () -> items(list).equals(Arrays.asList("Boat")), 10000);
		assertTrue(account().chargers.isEmpty());
	}

	/** Adds the charger with the wizard; returns the wizard's view once it congratulates. */
	private View openAddDevice() throws Exception {
		activity.findViewById(R.id.btn_connect).performClick();
		activity.findViewById(R.id.btnTopAdddevice).performClick();
		idle();
		View wizard = activity.getFragmentManager().findFragmentByTag("AddDeviceWizard").getView();
		ListView list = openList(wizard.findViewById(R.id.btn_wifiList), false);
		// strongest first, the charger's own network on top, each name once
		assertEquals(Arrays.asList("WPA2 | " + chargerNet, "WPA2 | " + HOME, "WPA | Cafe"), items(list));
		list.performItemClick(null, 0, 0);
		((EditText) wizard.findViewById(R.id.editTxt_WifiPwd)).setText("chargerpw");
		wizard.findViewById(R.id.btnContinue).performClick();
		joinWhenAsked(chargerNet, "02:00:00:00:00:01");
		waitFor("the congratulation", () -> "Congratulations!".equals(text(wizard, R.id.txtDialogTitle)), 30000);
		return wizard;
	}

	/** Adds the charger, then opens set-up from the LAN connected view; waits for the name. */
	private View openSetup() throws Exception {
		openAddDevice().findViewById(R.id.btnContinue2).performClick();
		idle();
		activity.findViewById(R.id.btnConSettings).performClick();
		idle();
		View setup = activity.getFragmentManager().findFragmentByTag("DeviceSetupDialogFragment").getView();
		waitFor("the charger's name", () -> setupPort.getApName()
				.equals(text(setup, R.id.EditTxt_name)), 10000);
		return setup;
	}

	/** Picks the home network with its password and confirms the notice. */
	private void startWifiStep(View setup) throws Exception {
		ListView list = openList(setup.findViewById(R.id.btn_wifiList), true);
		assertEquals(Arrays.asList(HOME, HOME, "Cafe", chargerNet), items(list));
		list.performItemClick(null, 0, 0);
		((EditText) setup.findViewById(R.id.EditTxt_wifiPwd)).setText("homepass1");
		setup.findViewById(R.id.btnNext).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens a Wi-Fi list (by a tap when byTouch) and waits for its entries. */
	private ListView openList(View button, boolean byTouch) throws Exception {
		if (byTouch) {
			long now = SystemClock.uptimeMillis();
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		} else {
			button.performClick();
		}
		waitFor("the Wi-Fi list", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			ListView list = dialog == null ? null : dialog.findViewById(R.id.listView);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
		}, 15000);
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
	}

	/** Taps the settings end of the device row named name; returns the popup it opens. */
	private PopupWindow settingsOf(ListView list, String name) {
		Button row = row(list, name);
		long now = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, row.getWidth() - 1, 1, 0));
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The device row named name, laid out. */
	private static Button row(ListView list, String name) {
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

	private User account() {
		return new Gson().fromJson(api.accountJson(EMAIL), User.class);
	}

	/** Joins the network the app asks WifiManager to join, once it is ssid. */
	private void joinWhenAsked(String ssid, String bssid) throws Exception {
		waitFor("a join of " + ssid, () -> {
			Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
			WifiConfiguration config = last == null ? null : shadowOf(wifi).getWifiConfiguration(last.first);
			return config != null && config.SSID.equals("\"" + ssid + "\"");
		}, 15000);
		join(ssid, bssid);
	}

	private void join(String ssid, String bssid) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
		shadowOf(wifi).setConnectionInfo(info);
	}

	private static ScanResult scan(String ssid, int level, String capabilities) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = "02:00:00:00:00:02";
		result.level = level;
		result.capabilities = capabilities;
		return result;
	}

	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, at most timeoutMs of real time. */
	private static void waitFor(String what, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
