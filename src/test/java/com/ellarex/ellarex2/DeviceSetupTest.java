/*
 * Drives MainActivity under Robolectric to add a charger with the add-device wizard, set it up
 * onto the home network, and use the device list's settings popup, with a Broker, a Charger and
 * its SetupPort running locally. setUp registers an account, starts the three servers (each
 * stopped through support.atEnd), logs in, joins the home network and fixes four scan results
 * before the activity starts. The helpers build on each other: pickChargerNetwork, then
 * openAddDevice, then openSetup, so a later step only works once the earlier ones have passed.
 * joinWhenAsked plays the system's part in each join the app requests. account() reads the
 * server's copy of the account, while user is the app's own copy, shared with the test.
 */
package com.ellarex.ellarex2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ellarex.ellarex2.activity.MainActivity;
import com.ellarex.ellarex2.api.ApiConfiguration;
import com.ellarex.ellarex2.model.DeviceRequest;
import com.ellarex.ellarex2.model.User;
import com.ellarex.ellarex2.util.IdentifierUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.broker.Broker;
import standin.charger.Charger;
import standin.charger.SetupPort;

import static com.ellarex.ellarex2.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a charger, setting it up onto the home network, and the device list's settings popup,
 * against the API, broker and charger stand-ins. The test plays the phone's system: it sets the
 * scan results and joins the network the app asks to join (phone address 127.0.0.2, so the
 * charger is at 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetupTest {

	/**
	 * The charger's identifier; the set-up test expects the server to store it as
	 * IdentifierUtils.longForIdentifier(MAC).
	 */
	private static final String MAC = "A4B1C2D3E4F5";
	private static final String EMAIL = "owner@example.com";
	private static final String HOME = "HomeNet";
	private static final String HOME_BSSID = "11:22:33:44:55:66";

	@Rule
	public final AppTestSupport support = new AppTestSupport();
	private Charger charger;
	private SetupPort setupPort;
	private WifiManager wifi;
	private MainActivity activity;
	private User user;
	/**
	 * The access point name read from SetupPort at start; it keeps the old name after set-up
	 * renames the charger to Garage, which is why the set-up Wi-Fi list still expects it.
	 */
	private String chargerNet;

	@Before
	public void setUp() throws Exception {
		support.api.addAccount(EMAIL, "secret123", "Ann", "Owner");
		// SetupPort below is handed this same server port.
		Broker broker = new Broker(constant.SERVER_PORT);
		broker.start();
		support.atEnd(broker::stop);
		charger = new Charger(MAC, "charger");
		charger.startLan(5001);
		support.atEnd(charger::stop);
		setupPort = new SetupPort(charger, "127.0.0.1", constant.SERVER_PORT);
		setupPort.start();
		support.atEnd(setupPort::stop);
		chargerNet = setupPort.getApName();

		// The logged-in user becomes the application's user object, so the test sees the app's
		// changes to it, such as user.chargers growing once set-up registers the charger.
		user = ApiConfiguration.getConfiguredUserApi().login(EMAIL, "secret123").execute().body();
		MyApplication.getApplicationState().setUser(user);

		// The phone is already on HOME when the app starts; the returned WifiManager is the one
		// whose shadow the test reads and sets.
		wifi = support.join(HOME, HOME_BSSID);
		// Four results: Cafe at -60 dBm (WPA), the charger at -75 (WPA2) and HOME twice at -40 and
		// -48. The wizard is expected to list chargerNet, HOME, Cafe (one HOME entry), while
		// set-up lists HOME, HOME, Cafe, chargerNet.
		shadowOf(wifi).setScanResults(Arrays.asList(scan("Cafe", -60, "[WPA-PSK-TKIP][ESS]"),
				scan(chargerNet, -75, "[WPA2-PSK-CCMP][ESS]"), scan(HOME, -40, "[WPA2-PSK-CCMP][ESS]"),
				scan(HOME, -48, "[WPA2-PSK-CCMP][ESS]")));
		activity = support.startMain();
	}

	@Test
	public void addDeviceJoinsTheChargerNetworkAndConnectsOverLan() throws Exception {
		View wizard = openAddDevice();
		assertEquals("Congratulations!", text(wizard, R.id.txtDialogTitle));
		assertEquals(DeviceInfo.DeviceType.CHARGER, ConnectData.getConnectedType());
		Pair<Integer, Boolean> joined = shadowOf(wifi).getLastEnabledNetwork();
		// WifiConfiguration keeps a WPA passphrase in quotes, so the typed chargerpw is compared
		// as "\"chargerpw\"".
		assertEquals("\"chargerpw\"", shadowOf(wifi).getWifiConfiguration(joined.first).preSharedKey);
	}

	@Test
	public void addDeviceRefusesAShortPasswordAndReportsASilentCharger() throws Exception {
		// With the setup port stopped, the charger network can still be joined but nothing
		// answers, which should produce the not-connected message.
		setupPort.stop();
		View wizard = pickChargerNetwork();
		// Five characters are refused at once: the message is read right after the click, with no
		// wait and no join.
		type(wizard, R.id.editTxt_WifiPwd, "short");
		wizard.findViewById(R.id.btnContinue).performClick();
		assertEquals("PASSWORD IS NOT CORRECT", text(wizard, R.id.txtConWizardMsg));

		type(wizard, R.id.editTxt_WifiPwd, "chargerpw");
		wizard.findViewById(R.id.btnContinue).performClick();
		joinWhenAsked(chargerNet, "02:00:00:00:00:01");
		// The failure is only reported after the app stops waiting for the charger, so the test
		// waits up to 20 s for any message.
		waitFor(() -> text(wizard, R.id.txtConWizardMsg).length() > 0, 20000);
		assertEquals("BATTERY TENDER NOT CONNECTED - PLEASE TRY AGAIN", text(wizard, R.id.txtConWizardMsg));
	}

	@Test
	public void setUpRenamesTheChargerAndHandsItTheHomeNetwork() throws Exception {
		View setup = openSetup();
		type(setup, R.id.EditTxt_name, "Garage");
		setup.findViewById(R.id.btnNext).performClick();
		waitFor(() -> shown(setup, R.id.content_password), 10000);
		// Next has already renamed the charger's access point through the setup port.
		assertEquals("Garage", setupPort.getApName());
		type(setup, R.id.EditTxt_pwd, "newpass123");
		type(setup, R.id.EditTxt_confirmPwd, "newpass123");
		setup.findViewById(R.id.btnNext).performClick();
		waitFor(() -> shown(setup, R.id.content_wifi), 10000);
		assertEquals("newpass123", setupPort.getApPassword());

		// a type left by another device (a monitor tapped earlier) gives way to the charger's own
		ConnectData.setConnectedType(DeviceInfo.DeviceType.MONITOR);
		startWifiStep(setup);
		joinWhenAsked(HOME, HOME_BSSID);
		// The app's user object gains a charger only after the server accepts it, which can take
		// up to 30 s here.
		waitFor(() -> user.chargers.size() == 1, 30000);
		assertTrue(shown(setup, R.id.content_wifi_connect));
		setup.findViewById(R.id.btnNext).performClick();
		// Advances the main looper's clock by 5 s so delayed tasks run and the completion page can
		// show.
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
		// x = 10 lands on the row's name, the end opposite the settings tap in settingsOf.
		tap(row(list, "Garage"), 10);
		// The charge button turning enabled shows the charger answering through the broker.
		waitFor(() -> activity.findViewById(R.id.btn_charge).isEnabled(), 20000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.connectedLayout_main).getVisibility());
	}

	@Test
	public void setUpChecksTheNameAndPasswordRulesAndListsNoNetworkWhenNoneIsInRange() throws Exception {
		View setup = openSetup();
		// Sixteen letters are refused; the fifteen below pass.
		type(setup, R.id.EditTxt_name, "ABCDEFGHIJKLMNOP");
		setup.findViewById(R.id.btnNext).performClick();
		assertTrue(shown(setup, R.id.txtNameTooLong));
		type(setup, R.id.EditTxt_name, "ABCDEFGHIJKLMNO");
		setup.findViewById(R.id.btnNext).performClick();
		waitFor(() -> shown(setup, R.id.content_password), 10000);

		// Seven characters fail the 8-16 rule.
		type(setup, R.id.EditTxt_pwd, "1234567");
		type(setup, R.id.EditTxt_confirmPwd, "1234567");
		setup.findViewById(R.id.btnNext).performClick();
		assertEquals("Passwords must be 8-16 characters.", text(setup, R.id.txtPwdNotMatch));
		// Both passwords are 16 characters, differing only in the last one, so only the match rule
		// can fail; the line after the message sets them equal.
		type(setup, R.id.EditTxt_confirmPwd, "1234567890123456");
		type(setup, R.id.EditTxt_pwd, "1234567890123457");
		setup.findViewById(R.id.btnNext).performClick();
		assertEquals("Passwords must match", text(setup, R.id.txtPwdNotMatch));
		type(setup, R.id.EditTxt_pwd, "1234567890123456");
		setup.findViewById(R.id.btnNext).performClick();
		waitFor(() -> shown(setup, R.id.content_wifi), 10000);

		// with no network in range the list opens at once, empty (a wait for one would end when
		// this thread brings one in after 3 s)
		shadowOf(wifi).setScanResults(new ArrayList<>());
		// The thread waits 3 s for the latch; if the list has not opened by then it adds a Late
		// network, which would show up in the assertion. Counting down after the tap releases it
		// without changes.
		CountDownLatch opened = new CountDownLatch(1);
		new Thread(() -> {
			try {
				if (!opened.await(3, TimeUnit.SECONDS)) {
					shadowOf(wifi).setScanResults(Arrays.asList(scan("Late", -50, "[ESS]")));
				}
			} catch (InterruptedException e) {
			}
		}).start();
		// openList is not used because it waits for at least one entry, which never comes here.
		tap(setup.findViewById(R.id.btn_wifiList), 1);
		opened.countDown();
		assertEquals(Arrays.asList(), items(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView)));
	}

	@Test
	public void deviceSettingsOpenWifiSettingsRetypeAMonitorAndDeleteACharger() throws Exception {
		DeviceRequest boat = new DeviceRequest();
		boat.token = user.token;
		// Boat is only sent to the server, while Truck's answer is passed to user.update; the list
		// is then expected to show both.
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
		// A charger's settings hide the battery type button that a monitor's show.
		assertEquals(View.GONE, truckSettings.findViewById(R.id.btnBatteryType).getVisibility());
		truckSettings.findViewById(R.id.btnUpdateWifiSetting).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		PopupWindow boatSettings = settingsOf(list, "Boat");
		boatSettings.getContentView().findViewById(R.id.btnBatteryType).performClick();
		idle();
		// The battery type choice opens as the newest popup; the server is expected to store the
		// type as the enum ordinal.
		shadowOf(support.app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btnBatteryTypeLithium).performClick();
		waitFor(() -> account().monitors.get(0).batteryType
				== MQTTService.BatteryType.LITHIUM.ordinal(), 10000);

		// Refused (the session has expired): Truck stays and the user is told; then a retry.
		View deleteTruck = settingsOf(list, "Truck").getContentView().findViewById(R.id.btnDeleteDevice);
		String token = user.token;
		// The original token is saved so it can be restored for the retry.
		user.token = "expired";
		deleteTruck.performClick();
		idle();
		// The positive button confirms the delete dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Device deletion failed!".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(Arrays.asList("Boat", "Truck"), items(list));
		user.token = token;
		deleteTruck.performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> items(list).equals(Arrays.asList("Boat")), 10000);
		assertTrue(account().chargers.isEmpty());
	}

	/** Opens the add-device wizard and picks the charger's network; returns the wizard's view. */
	private View pickChargerNetwork() throws Exception {
		activity.findViewById(R.id.btn_connect).performClick();
		activity.findViewById(R.id.btnTopAdddevice).performClick();
		idle();
		View wizard = activity.getFragmentManager().findFragmentByTag("AddDeviceWizard").getView();
		// The wizard's list is opened by performClick, not by a touch.
		ListView list = openList(wizard.findViewById(R.id.btn_wifiList), false);
		// strongest first, the charger's own network on top, each name once
		assertEquals(Arrays.asList("WPA2 | " + chargerNet, "WPA2 | " + HOME, "WPA | Cafe"), items(list));
		// Row 0 is the charger network, per the assertion above.
		list.performItemClick(null, 0, 0);
		return wizard;
	}

	/** Adds the charger with the wizard; returns the wizard's view once it congratulates. */
	private View openAddDevice() throws Exception {
		View wizard = pickChargerNetwork();
		type(wizard, R.id.editTxt_WifiPwd, "chargerpw");
		wizard.findViewById(R.id.btnContinue).performClick();
		joinWhenAsked(chargerNet, "02:00:00:00:00:01");
		waitFor(() -> "Congratulations!".equals(text(wizard, R.id.txtDialogTitle)), 30000);
		return wizard;
	}

	/** Adds the charger, then opens set-up from the LAN connected view; waits for the name. */
	private View openSetup() throws Exception {
		// Continue on the congratulations view leads to the connected view, whose settings button
		// opens set-up.
		openAddDevice().findViewById(R.id.btnContinue2).performClick();
		idle();
		activity.findViewById(R.id.btnConSettings).performClick();
		idle();
		View setup = activity.getFragmentManager().findFragmentByTag("DeviceSetupDialogFragment").getView();
		// The name field matching the charger's access point name shows the app has read it from
		// the charger.
		waitFor(() -> setupPort.getApName()
				.equals(text(setup, R.id.EditTxt_name)), 10000);
		return setup;
	}

	/** Picks the home network with its password and confirms the notice. */
	private void startWifiStep(View setup) throws Exception {
		ListView list = openList(setup.findViewById(R.id.btn_wifiList), true);
		// Unlike the wizard, this list keeps both HOME entries, drops the security prefix and puts
		// chargerNet last.
		assertEquals(Arrays.asList(HOME, HOME, "Cafe", chargerNet), items(list));
		list.performItemClick(null, 0, 0);
		type(setup, R.id.EditTxt_wifiPwd, "homepass1");
		setup.findViewById(R.id.btnNext).performClick();
		idle();
		// Confirms the notice shown after Next.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens a Wi-Fi list (by a tap when byTouch) and waits for its entries. */
	private ListView openList(View button, boolean byTouch) throws Exception {
		if (byTouch) {
			tap(button, 1);
		} else {
			button.performClick();
		}
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			ListView list = dialog == null ? null : dialog.findViewById(R.id.listView);
			// Waits until the latest dialog has a list with at least one entry, so an empty list
			// would end in a timeout.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
		}, 15000);
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
	}

	/** Taps the settings end of the device row named name; returns the popup it opens. */
	private PopupWindow settingsOf(ListView list, String name) {
		Button row = row(list, name);
		// width - 1 is the row's far right end, where the settings icon is tapped.
		tap(row, row.getWidth() - 1);
		return shadowOf(support.app).getLatestPopupWindow();
	}

	private User account() {
		// Parses the server's stored JSON afresh, independent of the app's user object.
		return new Gson().fromJson(support.api.accountJson(EMAIL), User.class);
	}

	/** Joins the network the app asks WifiManager to join, once it is ssid. */
	private void joinWhenAsked(String ssid, String bssid) throws Exception {
		// The app's request is seen as the last enabled network; WifiConfiguration.SSID holds the
		// name in quotes, hence the quoted comparison. Only the SSID is matched; the BSSID comes
		// from the test.
		waitFor(() -> {
			Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
			WifiConfiguration config = last == null ? null : shadowOf(wifi).getWifiConfiguration(last.first);
			return config != null && config.SSID.equals("\"" + ssid + "\"");
		}, 15000);
		support.join(ssid, bssid);
	}

	private static ScanResult scan(String ssid, int level, String capabilities) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		// Every result shares one BSSID; only SSID, level and capabilities differ.
		result.BSSID = "02:00:00:00:00:02";
		result.level = level;
		result.capabilities = capabilities;
		return result;
	}

	private static boolean shown(View root, int id) {
		// INVISIBLE and GONE both count as not shown.
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
