package com.ellarex.ellarex2;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.ellarex.ellarex2.activity.MainActivity;
import com.ellarex.ellarex2.model.Charger;
import com.ellarex.ellarex2.model.Monitor;
import com.ellarex.ellarex2.model.User;
import com.ellarex.ellarex2.util.IdentifierUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import static com.ellarex.ellarex2.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main screens: home, device list and status, driven through MainActivity and its
 * fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    @Rule
    public final AppTestSupport support = new AppTestSupport();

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

        // A screen that is gone (here rotated away) follows the user no more.
        ListView gone = main.findViewById(R.id.connectList);
        main.recreate();
        idle();
        answer.chargers.clear();
        MyApplication.getApplicationState().getUser().update(answer);
        assertEquals(List.of("Boat", "Van"), items(gone));
    }

    @Test
    public void tappingAMonitorOpensItsStatus() {
        Monitor boat = device(new Monitor(), 0xBB, "Boat");
        boat.batteryType = MQTTService.BatteryType.LITHIUM.ordinal();
        // More monitors ahead of Boat than the list shows, so reaching Boat reuses scrolled-off rows.
        for (int i = 1; i <= 20; i++) {
            MyApplication.getApplicationState().getUser().monitors.add(device(new Monitor(), i, "M" + i));
        }
        MyApplication.getApplicationState().getUser().monitors.add(boat);
        ConnectData.ConnectedStatus status = ConnectData.getConnectedStatus();
        status.voltage = 12.6f;
        status.soc = 75;
        MainActivity main = openDeviceList();

        ListView list = main.findViewById(R.id.connectList);
        row(list, "M1");
        list.scrollListBy(10000);
        tap(row(list, "Boat"), 10); // the name, left of the settings icon

        assertTrue(fragment(main, "statusFragment").isVisible());
        assertEquals(DeviceInfo.DeviceType.MONITOR, ConnectData.getConnectedType());
        assertEquals(IdentifierUtils.identifierForLong(0xBB), ConnectData.getConnectedClientID());
        assertEquals("12.6V", text(main, R.id.txtStatusVoltage));
        assertEquals("75%", text(main, R.id.txtStatusPercent));
        assertEquals("LITHIUM", text(main, R.id.txtStatusBatteryType));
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

    /** The home screen's connect button opens the device list in its place. */
    private MainActivity openDeviceList() {
        MainActivity main = support.startMain();
        assertTrue(fragment(main, "homeFragment").isVisible());
        click(main, R.id.btnHomeConnect);
        assertTrue(fragment(main, "connectFragment").isVisible());
        assertFalse(fragment(main, "homeFragment").isVisible());
        return main;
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
