package com.ellarex.ellarex2;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellarex.ellarex2.activity.MainActivity;
import com.ellarex.ellarex2.model.User;
import com.ellarex.ellarex2.util.IdentifierUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.broker.Broker;
import standin.charger.Charger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The charger link (issue 5): MainActivity and MQTTService talk to the charger stand-in straight
 * on the LAN (127.0.0.1:5001) or through the broker stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargerLinkTest {
    private static final long CHARGER_ID = 0xA0B1C2D3E4F5L;
    private static final long CHANNEL_ID = 0x42;
    private final String mac = IdentifierUtils.identifierForLong(CHARGER_ID);
    private Charger charger;
    private Broker broker;
    private MQTTService service;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        constant.SERVER_ADDRESS = "127.0.0.1";
        // the broker's port is a setting: a free one, so that nothing else answers there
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
        status.batteryType = null;
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.onDestroy();
        }
        if (charger != null) {
            charger.stop();
        }
        if (broker != null) {
            broker.stop();
        }
        constant.SERVER_PORT = 1883;
    }

    @Test
    public void lanConnectShowsTheChargersStatusOnTheStatusAndChargeScreens() throws Exception {
        connectLan();

        View connect = fragment("connectFragment").getView();
        waitFor(() -> connect.findViewById(R.id.LanConnectedLayout_main).getVisibility() == View.VISIBLE);
        main.showStatusView(null);
        idle();
        assertEquals("12.6V", text(main, R.id.txtStatusVoltage));
        assertEquals("60%", text(main, R.id.txtStatusPercent));
        assertEquals("2.5Ah", text(main, R.id.txtStatusCharged));
        assertEquals("STANDARD", text(main, R.id.txtStatusBatteryType));
        // the charge screen takes the charger's battery type
        main.showChargeView(null);
        idle();
        click(R.id.btnCharge_ChargeMaintain);
        assertTrue(((android.widget.RadioButton) chargeView(R.id.radioButton_battype_STANDARD)).isChecked());
    }

    @Test
    public void eachChargeCommandReachesTheChargerAndItsAnswerShows() throws Exception {
        connectLan();
        main.showChargeView(null);
        idle();

        click(R.id.btnCharge_ChargeMaintain);
        click(R.id.radioButton_mode_moto);
        waitFor(() -> charger.getMode() == 0xe);
        click(R.id.radioButton_battype_LI);
        waitFor(() -> charger.getBatteryType() == 4);
        poll(() -> ConnectData.getConnectedStatus().batteryType == MQTTService.BatteryType.LITHIUM);

        click(R.id.btn_start_charge_subcharge);
        waitFor(() -> charger.getStatus() == 1);
        // charging locks the settings
        poll(() -> !chargeView(R.id.radioButton_battype_AGM).isEnabled());
        click(R.id.btn_start_charge_subcharge);
        waitFor(() -> charger.getStatus() == 0);
        poll(() -> chargeView(R.id.radioButton_battype_AGM).isEnabled());

        backToTopButtons();
        click(R.id.btnCharge_Boost);
        click(R.id.btn_start_charge_subboost);
        waitFor(() -> charger.getStatus() == 2);
        TextView boost = (TextView) chargeView(R.id.txtBoostMsgTips);
        poll(() -> boost.getText().toString().equals("Boosting To 14V\n12.6V"));
        click(R.id.btn_start_charge_subboost);
        waitFor(() -> charger.getStatus() == 0);
        poll(() -> boost.getText().toString().equals("Ready To Boost"));

        backToTopButtons();
        click(R.id.btnCharge_PowerSupply);
        click(R.id.btn_start_charge_submem);
        waitFor(() -> charger.getStatus() == 4);
        pollOnce();
        // once the charger reports power supply, the same button stops it
        click(R.id.btn_start_charge_submem);
        waitFor(() -> charger.getStatus() == 0);

        backToTopButtons();
        click(R.id.btnCharge_EngineStart);
        click(R.id.btn_start_charge_subEnginstart);
        waitFor(() -> charger.getStatus() == 5);
        poll(() -> chargeView(R.id.txt_ScanCompleteEnginestart).getVisibility() == View.VISIBLE);
        click(R.id.btn_start_charge_subEnginstart);
        waitFor(() -> charger.getStatus() == 0);
        poll(() -> chargeView(R.id.txt_EngineStartInit).getVisibility() == View.VISIBLE);
    }

    @Test
    public void lostLanChargerOffersAReconnectThatWorks() throws Exception {
        connectLan();
        charger.stop();

        poll(() -> "Lost connection to device.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.findViewById(R.id.btn_charge).isEnabled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disconnect with uncaught reason, Do you need to reconnect?",
                shadowOf(dialog).getMessage().toString());

        charger = new Charger(mac, "charger");
        charger.startLan(5001);
        ConnectData.getConnectedStatus().soc = 0;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.findViewById(R.id.btn_charge).isEnabled());
        poll(() -> ConnectData.getConnectedStatus().soc == 60);
    }

    @Test
    public void cloudConnectQueriesTheChargerThenDisconnectsFromTheTopButton() throws Exception {
        broker = new Broker(constant.SERVER_PORT);
        broker.start();
        joinCharger();
        tapCloudCharger();

        View connect = fragment("connectFragment").getView();
        waitFor(() -> main.findViewById(R.id.btn_charge).isEnabled());
        assertEquals(View.VISIBLE, connect.findViewById(R.id.connectedLayout_main).getVisibility());
        assertEquals("clientid" + IdentifierUtils.identifierForLong(CHANNEL_ID), service.getClientID());
        poll(() -> ConnectData.getConnectedStatus().soc == 60);

        connect.findViewById(R.id.btnTopDisconnect).performClick();
        waitFor(() -> !main.findViewById(R.id.btn_charge).isEnabled());
        assertEquals(View.VISIBLE, connect.findViewById(R.id.connectLayout_main).getVisibility());
    }

    @Test
    public void cloudChargerThatStopsAnsweringIsNotOnline() throws Exception {
        broker = new Broker(constant.SERVER_PORT);
        broker.start();
        joinCharger();
        tapCloudCharger();
        waitFor(() -> main.findViewById(R.id.btn_charge).isEnabled());

        charger.stop();
        for (int i = 0; i < 10 && main.findViewById(R.id.btn_charge).isEnabled(); i++) {
            pollOnce();
        }
        assertTrue(ShadowToast.showedToast("device not online,please check your device."));
        assertFalse(main.findViewById(R.id.btn_charge).isEnabled());
    }

    @Test
    public void cloudChargerThatNeverAnswersIsNotOnline() throws Exception {
        broker = new Broker(constant.SERVER_PORT);
        broker.start();
        tapCloudCharger();

        // four queries, five seconds each
        waitFor(() -> "device not online,please check your device.".equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertFalse(main.findViewById(R.id.btn_charge).isEnabled());
    }

    @Test
    public void unreachableBrokerEndsInNetworkError() throws Exception {
        tapCloudCharger();

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Network Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(main.findViewById(R.id.btn_charge).isEnabled());
    }

    /** The add-device wizard has left the charger's type and name; the phone is on its network. */
    private void connectLan() throws Exception {
        charger = new Charger(mac, "charger");
        charger.startLan(5001);
        startMain();
        ConnectData.setConnectedType(DeviceInfo.DeviceType.CHARGER);
        ConnectData.setConnectedClientID(mac);
        ConnectData.setConnectedSSID("BM_D3E4F5");
        main.connectAPServer();
        waitFor(() -> main.findViewById(R.id.btn_charge).isEnabled());
        // the first query goes out once connected; its answer is shown before going on
        waitFor(() -> ConnectData.getConnectedStatus().soc == 60);
        idle();
    }

    private void joinCharger() throws Exception {
        charger = new Charger(mac, "charger");
        charger.setOwner(IdentifierUtils.identifierForLong(CHANNEL_ID));
        charger.joinBroker("127.0.0.1", constant.SERVER_PORT);
    }

    /** Taps the charger's name in the device list. */
    private void tapCloudCharger() throws Exception {
        User user = MyApplication.getApplicationState().getUser();
        user.channelId = CHANNEL_ID;
        com.ellarex.ellarex2.model.Charger device = new com.ellarex.ellarex2.model.Charger();
        device.deviceId = CHARGER_ID;
        device.name = "Van";
        user.chargers.clear();
        user.chargers.add(device);
        startMain();
        main.findViewById(R.id.btnHomeConnect).performClick();
        idle();
        ListView list = (ListView) main.findViewById(R.id.connectList);
        Button row = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.deviceItemButton);
        row.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 600, 100);
        tap(row, 100);
        idle();
    }

    private void startMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("BM_D3E4F5");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf(wifi).setConnectionInfo(info);
        service = Robolectric.buildService(MQTTService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MQTTService.class),
                service.onBind(null));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private Fragment fragment(String tag) {
        return main.getFragmentManager().findFragmentByTag(tag);
    }

    private View chargeView(int id) {
        return fragment("chargeFragment").getView().findViewById(id);
    }

    private void click(int id) {
        chargeView(id).performClick();
        idle();
    }

    /** The top button's left icon leads from a panel back to the four top buttons. */
    private void backToTopButtons() {
        tap(chargeView(R.id.btnTopDisconnect), 1);
        idle();
    }

    /** Lets the service's next query go out and its answer come in. */
    private void pollOnce() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Thread.sleep(150);
        idle();
    }

    private void poll(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 5 && !condition.getAsBoolean(); i++) {
            pollOnce();
        }
        assertTrue("no answer shown", condition.getAsBoolean());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 10000);
    }

    private static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }
}
