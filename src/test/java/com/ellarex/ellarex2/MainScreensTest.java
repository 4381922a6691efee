package com.ellarex.ellarex2;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellarex.ellarex2.activity.MainActivity;
import com.ellarex.ellarex2.api.ApiConfiguration;
import com.ellarex.ellarex2.model.Charger;
import com.ellarex.ellarex2.model.Monitor;
import com.ellarex.ellarex2.model.User;
import com.ellarex.ellarex2.util.IdentifierUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screens (issue 6): home, device list, status, charge panels and engine start, and the
 * toast messages, driven through MainActivity and its fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        ApiConfiguration.BASE_URL = "http://127.0.0.1:8080/";
        api = new ApiServer(8080);
        api.start();
        // ConnectData is static and outlives a test.
        ConnectData.getConnectDeviceList().clear();
        ConnectData.selectedDevice = null;
        ConnectData.setConnectedType(null);
        ConnectData.setConnectedClientID(null);
        ConnectData.setConnectedSSID(null);
        ConnectData.getConnectedStatus().batteryType = null;
    }

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void homeConnectButtonOpensTheDeviceList() {
        MainActivity main = startMain();
        assertTrue(fragment(main, "homeFragment").isVisible());

        main.findViewById(R.id.btnHomeConnect).performClick();
        idle();

        assertTrue(fragment(main, "connectFragment").isVisible());
        assertFalse(fragment(main, "homeFragment").isVisible());
    }

    @Test
    public void deviceListShowsCloudDevicesOrElseTheLocalOnesAndFollowsTheUser() {
        ConnectData.getConnectDeviceList().put("0000000000AA", new DeviceInfo("Garage", DeviceInfo.DeviceType.CHARGER));
        MainActivity main = openDeviceList();
        assertEquals(List.of("Garage"), listed(main));

        // The server's answer about the user replaces the local list with the cloud devices.
        User answer = new User();
        answer.monitors.add(device(new Monitor(), 0xBB, "Boat"));
        answer.chargers.add(device(new Charger(), 0xCC, "Van"));
        MyApplication.getApplicationState().getUser().update(answer);
        idle();
        assertEquals(List.of("Boat", "Van"), listed(main));
    }

    @Test
    public void tappingAMonitorOpensItsStatus() {
        MyApplication.getApplicationState().getUser().monitors.add(device(new Monitor(), 0xBB, "Boat"));
        ConnectData.ConnectedStatus status = ConnectData.getConnectedStatus();
        status.voltage = 12.6f;
        status.soc = 75;
        MainActivity main = openDeviceList();

        ListView list = (ListView) main.findViewById(R.id.connectList);
        Button row = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.deviceItemButton);
        row.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 600, 100);
        tap(row, 100); // the name, left of the settings icon
        idle();

        assertTrue(fragment(main, "statusFragment").isVisible());
        assertEquals(DeviceInfo.DeviceType.MONITOR, ConnectData.getConnectedType());
        assertEquals(IdentifierUtils.identifierForLong(0xBB), ConnectData.getConnectedClientID());
        assertEquals("12.6V", text(main, R.id.txtStatusVoltage));
        assertEquals("75%", text(main, R.id.txtStatusPercent));
        // A monitor measures neither current nor charge.
        assertEquals(View.GONE, main.findViewById(R.id.statusCurrentRow).getVisibility());
    }

    @Test
    public void devicesKeptOnThePhoneAreRegisteredAndDroppedOnlyOnceTheServerAccepts() {
        String kept = "0000000000AA:Garage:CHARGER,0000000000BB:Boat:MONITOR:LITHIUM";
        prefs().edit().putString("device_list", kept).commit();

        // Refused (unknown token): the entries stay for the next start.
        MyApplication.getApplicationState().getUser().token = "unknown";
        startMain();
        waitFor(() -> ShadowLog.getLogsForTag(MainActivity.TAG).stream()
                .filter(l -> l.msg.equals("Code:401")).count() == 2);
        assertEquals(kept, prefs().getString("device_list", null));
        assertEquals(2, ConnectData.getConnectDeviceList().size());

        String token = api.addAccount("a@b.c", "secret12", "A", "B");
        MyApplication.getApplicationState().getUser().token = token;
        startMain();
        waitFor(() -> "".equals(prefs().getString("device_list", null)));
        assertTrue(ConnectData.getConnectDeviceList().isEmpty());
        String account = api.accountJson("a@b.c");
        assertTrue(account, account.contains("\"deviceId\":170,\"name\":\"Garage\""));
        assertTrue(account, account.contains("\"deviceId\":187,\"name\":\"Boat\""));
        User user = MyApplication.getApplicationState().getUser();
        assertEquals(1, user.chargers.size());
        assertEquals(1, user.monitors.size());
    }

    @Test
    public void statusViewShowsTheConnectedDeviceInItsForm() {
        DeviceInfo monitor = new DeviceInfo("Boat", DeviceInfo.DeviceType.MONITOR);
        monitor.setBattteryType(MQTTService.BatteryType.LITHIUM);
        ConnectData.getConnectDeviceList().put("0000000000BB", monitor);
        ConnectData.getConnectDeviceList().put("0000000000CC", new DeviceInfo("Van", DeviceInfo.DeviceType.CHARGER));
        MainActivity main = startMain();
        main.showStatusView(null);
        idle();

        connect(main, "0000000000CC", DeviceInfo.DeviceType.CHARGER);
        ConnectData.ConnectedStatus status = ConnectData.getConnectedStatus();
        status.voltage = 13.2f;
        status.current = 4.5f;
        status.charged = 2.5f;
        status.soc = 40;
        status.batteryType = MQTTService.BatteryType.GEL;
        ((com.ellarex.ellarex2.fragment.StatusFragment) fragment(main, "statusFragment")).updateUI();
        idle();
        assertEquals("13.2V", text(main, R.id.txtStatusVoltage));
        assertEquals("4.5A", text(main, R.id.txtStatusCurrent));
        assertEquals("40%", text(main, R.id.txtStatusPercent));
        assertEquals("2.5Ah", text(main, R.id.txtStatusCharged));
        assertEquals("GEL", text(main, R.id.txtStatusBatteryType));
        assertEquals(View.VISIBLE, main.findViewById(R.id.statusChargedRow).getVisibility());

        connect(main, "0000000000BB", DeviceInfo.DeviceType.MONITOR);
        assertEquals("LITHIUM", text(main, R.id.txtStatusBatteryType));
        assertEquals(View.GONE, main.findViewById(R.id.statusChargedRow).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.statusCurrentRow).getVisibility());
    }

    @Test
    public void chargeNeedsModeAndBatteryAndEngineStartOpensItsDialog() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Presses presses = new Presses();
        ChargeFragment charge = new ChargeFragment();
        charge.setSubChargeListener(presses);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, charge).commitNow();

        // The fourth top button opens the engine-start panel; a start opens the dialog.
        host.findViewById(R.id.btnCharge_EngineStart).performClick();
        assertEquals(View.GONE, host.findViewById(R.id.btnCharge_EngineStart).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.btnCharge_Boost).getVisibility());
        host.findViewById(R.id.btn_start_charge_subEnginstart).performClick();
        idle();
        assertEquals(1, presses.engineStarts);
        Fragment dialog = host.getFragmentManager().findFragmentByTag("StartEngineDialogFragment");
        dialog.getView().findViewById(R.id.btnTryAgain).performClick();
        idle();
        assertEquals(2, presses.engineStarts);
        assertNull(host.getFragmentManager().findFragmentByTag("StartEngineDialogFragment"));

        // The top button's left icon goes back to the four top buttons.
        tap(host.findViewById(R.id.btnTopDisconnect), 1);
        assertEquals(View.VISIBLE, host.findViewById(R.id.btnCharge_EngineStart).getVisibility());

        host.findViewById(R.id.btnCharge_ChargeMaintain).performClick();
        View startCharge = host.findViewById(R.id.btn_start_charge_subcharge);
        assertFalse(startCharge.isEnabled());
        host.findViewById(R.id.radioButton_mode_car).performClick();
        assertFalse(startCharge.isEnabled());
        assertEquals(List.of(0xd), presses.modes);
        host.findViewById(R.id.radioButton_battype_AGM).performClick();
        assertTrue(startCharge.isEnabled());
        // Battery types sit in rows, still one checked at a time.
        host.findViewById(R.id.radioButton_battype_LI).performClick();
        assertFalse(((RadioButton) host.findViewById(R.id.radioButton_battype_AGM)).isChecked());
        assertEquals(List.of(MQTTService.BatteryType.AGM, MQTTService.BatteryType.LITHIUM), presses.batteries);
    }

    @Test
    public void passwordClearIconEmptiesTheField() {
        MainActivity main = openDeviceList();
        main.findViewById(R.id.btnTopAdddevice).performClick();
        idle();
        TextView password = (TextView) fragment(main, "AddDeviceWizard").getView().findViewById(R.id.editTxt_WifiPwd);
        password.setText("secret12");
        password.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        password.layout(0, 0, 600, 100);

        tap(password, 300); // on the text: kept
        assertEquals("secret12", password.getText().toString());
        tap(password, 595); // on the icon
        assertEquals("", password.getText().toString());
    }

    @Test
    public void messageHundredIsShownAsAToast() {
        MyHandler handler = new MyHandler(RuntimeEnvironment.getApplication());
        handler.sendMessage(handler.obtainMessage(100, "Device deletion success!"));
        idle();
        assertEquals("Device deletion success!", ShadowToast.getTextOfLatestToast());
    }

    /** Stands in for MainActivity's listener, which passes the presses to the charger. */
    static class Presses implements ChargeFragment.subChargeListener {
        int engineStarts;
        final List<Integer> modes = new ArrayList<>();
        final List<MQTTService.BatteryType> batteries = new ArrayList<>();

        public void onClickDisconnect() {}
        public boolean onModeRadioGroupChecked(int mode) { return modes.add(mode); }
        public boolean onBatTypeRadioGroupChecked(MQTTService.BatteryType type) { return batteries.add(type); }
        public boolean onPressStartBoostButton() { return true; }
        public boolean onPressStopBoostButton() { return true; }
        public boolean onPressStartChargeButton() { return true; }
        public boolean onPressStopChargeButton() { return true; }
        public boolean onPressStartMemButton() { return true; }
        public boolean onPressStopMemButton() { return true; }
        public boolean onPressStarEngineButton() { engineStarts++; return true; }
        public boolean onPressStopEngineButton() { return true; }
    }

    private static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        MQTTService service = Robolectric.buildService(MQTTService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MQTTService.class),
                service.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static MainActivity openDeviceList() {
        MainActivity main = startMain();
        main.findViewById(R.id.btnHomeConnect).performClick();
        idle();
        return main;
    }

    /** What MainActivity does once the service reports the device connected. */
    private static void connect(MainActivity main, String clientId, DeviceInfo.DeviceType type) {
        ConnectData.setConnectedClientID(clientId);
        ConnectData.setConnectedType(type);
        main.setConnectedUI();
        idle();
    }

    private static List<String> listed(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.connectList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    private static <T extends com.ellarex.ellarex2.model.Device> T device(T device, long id, String name) {
        device.deviceId = id;
        device.name = name;
        return device;
    }

    private static Fragment fragment(Activity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ellarex_app_data_", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
