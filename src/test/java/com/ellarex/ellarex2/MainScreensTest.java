package com.ellarex.ellarex2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellarex.ellarex2.activity.MainActivity;
import com.ellarex.ellarex2.model.Charger;
import com.ellarex.ellarex2.model.Monitor;
import com.ellarex.ellarex2.model.User;
import com.ellarex.ellarex2.util.IdentifierUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;


import static com.ellarex.ellarex2.JobTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The main screens (issue 6): home, device list, status, charge panels and engine start, driven
 * through MainActivity and its fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    @Rule
    public final JobTestSupport support = new JobTestSupport();

    @Test
    public void deviceListShowsCloudDevicesOrElseTheLocalOnesAndFollowsTheUser() {
        ConnectData.getConnectDeviceList().put("0000000000AA", new DeviceInfo("Garage", DeviceInfo.DeviceType.CHARGER));
        MainActivity main = openDeviceList();
        assertEquals(List.of("Garage"), items(main.findViewById(R.id.connectList)));

        // The server's answer about the user replaces the local list with the cloud devices.
        User answer = new User();
        answer.monitors.add(device(new Monitor(), 0xBB, "Boat"));
        answer.chargers.add(device(new Charger(), 0xCC, "Van"));
        MyApplication.getApplicationState().getUser().update(answer);
        idle();
        assertEquals(List.of("Boat", "Van"), items(main.findViewById(R.id.connectList)));
    }

    @Test
    public void tappingAMonitorOpensItsStatus() {
        MyApplication.getApplicationState().getUser().monitors.add(device(new Monitor(), 0xBB, "Boat"));
        ConnectData.ConnectedStatus status = ConnectData.getConnectedStatus();
        status.voltage = 12.6f;
        status.soc = 75;
        MainActivity main = openDeviceList();

        tap(row(main.findViewById(R.id.connectList), "Boat"), 10); // the name, left of the settings icon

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
        support.startMain();
        waitFor(() -> ShadowLog.getLogsForTag(MainActivity.TAG).stream()
                .filter(l -> l.msg.equals("Code:401")).count() == 2);
        assertEquals(kept, prefs().getString("device_list", null));
        assertEquals(2, ConnectData.getConnectDeviceList().size());

        User user = MyApplication.getApplicationState().getUser();
        user.token = support.api.addAccount("a@b.c", "secret12", "A", "B");
        // Each answer replaces the user's device lists with the account as it was then; the two
        // answers may come back in either order, so each is checked as it lands.
        Set<String> taken = new HashSet<>();
        user.subscribe(() -> Stream.concat(user.chargers.stream(), user.monitors.stream()).forEach(d -> taken.add(d.name)));
        support.startMain();
        waitFor(() -> "".equals(prefs().getString("device_list", null)));
        assertTrue(ConnectData.getConnectDeviceList().isEmpty());
        String account = support.api.accountJson("a@b.c");
        assertTrue(account, account.contains("\"deviceId\":170,\"name\":\"Garage\""));
        assertTrue(account, account.contains("\"deviceId\":187,\"name\":\"Boat\""));
        assertEquals(Set.of("Garage", "Boat"), taken);
    }

    @Test
    public void statusViewShowsTheConnectedDeviceInItsForm() {
        DeviceInfo monitor = new DeviceInfo("Boat", DeviceInfo.DeviceType.MONITOR);
        monitor.setBattteryType(MQTTService.BatteryType.LITHIUM);
        ConnectData.getConnectDeviceList().put("0000000000BB", monitor);
        ConnectData.getConnectDeviceList().put("0000000000CC", new DeviceInfo("Van", DeviceInfo.DeviceType.CHARGER));
        MainActivity main = support.startMain();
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

    /** The home screen's connect button opens the device list in its place. */
    private MainActivity openDeviceList() {
        MainActivity main = support.startMain();
        assertTrue(fragment(main, "homeFragment").isVisible());
        click(main, R.id.btnHomeConnect);
        assertTrue(fragment(main, "connectFragment").isVisible());
        assertFalse(fragment(main, "homeFragment").isVisible());
        return main;
    }

    /** What MainActivity does once the service reports the device connected. */
    private static void connect(MainActivity main, String clientId, DeviceInfo.DeviceType type) {
        ConnectData.setConnectedClientID(clientId);
        ConnectData.setConnectedType(type);
        main.setConnectedUI();
        idle();
    }

    private static <T extends com.ellarex.ellarex2.model.Device> T device(T device, long id, String name) {
        device.deviceId = id;
        device.name = name;
        return device;
    }

    private static Fragment fragment(Activity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    private android.content.SharedPreferences prefs() {
        return support.app.getSharedPreferences("ellarex_app_data_", Context.MODE_PRIVATE);
    }
}
