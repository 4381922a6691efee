/*
 * Connects MainActivity and its bound MQTTService to a Charger from standin.charger, either
 * straight over its LAN port or through a Broker. Each test builds its own charger, and a broker
 * for the cloud cases, and registers each with the rule's atEnd. connectLan and tapCloudCharger
 * bring the app to a connected state. From there the service keeps querying the charger as the
 * looper clock advances; pollOnce moves that clock, sleeps for the network answer and idles again,
 * and poll repeats this until a condition holds. Commands are checked through the charger's own
 * getters, and answers through the views of the charge fragment and through ConnectData.
 */
package com.ellarex.ellarex2;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ellarex.ellarex2.activity.MainActivity;
import com.ellarex.ellarex2.model.User;
import com.ellarex.ellarex2.util.IdentifierUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import standin.broker.Broker;
import standin.charger.Charger;

import static com.ellarex.ellarex2.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The charger link: MainActivity and MQTTService talk to the charger stand-in straight
 * on the LAN (127.0.0.1:5001) or through the broker stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargerLinkTest {
    /**
     * identifierForLong turns these ids into text. The charger announces mac, and the cloud client
     * id is built from the channel's identifier.
     */
    private static final long CHARGER_ID = 0xA0B1C2D3E4F5L;
    private static final long CHANNEL_ID = 0x42;
    private final String mac = IdentifierUtils.identifierForLong(CHARGER_ID);
    @Rule
    public final AppTestSupport support = new AppTestSupport();
    /**
     * Each startCharger call replaces this, so the lost-link test can start a second charger after
     * stopping the first.
     */
    private Charger charger;
    /**
     * Set by startMain and replaced after recreateMain, so it refers to the activity currently
     * shown.
     */
    private MainActivity main;

    @Test
    public void lanConnectShowsTheChargersStatusOnTheStatusAndChargeScreens() throws Exception {
        connectLan();

        // The connect fragment shows its LAN layout once the link is up. showStatusView then shows
        // the values the first answer put into ConnectData, formatted with their units.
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
    public void afterARotationTheChargerConnectsAgainAndItsStatusShows() throws Exception {
        connectLan();
        main = support.recreateMain();
        // soc is reset so the wait below passes only on a fresh answer received after
        // connectAPServer.
        ConnectData.getConnectedStatus().soc = 0;
        main.connectAPServer();
        waitFor(() -> main.findViewById(R.id.btn_charge).isEnabled());
        waitFor(() -> ConnectData.getConnectedStatus().soc == 60);
        main.showChargeView(null);
        idle();
        assertTrue(fragment("chargeFragment").isVisible());
    }

    @Test
    public void eachChargeCommandReachesTheChargerAndItsAnswerShows() throws Exception {
        connectLan();
        main.showChargeView(null);
        idle();

        click(R.id.btnCharge_ChargeMaintain);
        // charge waits for a mode; the battery type is the one the charger reported
        View startCharge = chargeView(R.id.btn_start_charge_subcharge);
        // Start stays disabled until a mode is picked. Picking one also sends it, which the
        // charger's getMode confirms.
        assertFalse(startCharge.isEnabled());
        click(R.id.radioButton_mode_moto);
        waitFor(() -> charger.getMode() == 0xe);
        assertTrue(startCharge.isEnabled());
        click(R.id.radioButton_battype_LI);
        waitFor(() -> charger.getBatteryType() == 4);
        // The type reaches the charger first, and poll then waits for a later query to report it
        // back into ConnectData.
        poll(() -> ConnectData.getConnectedStatus().batteryType == MQTTService.BatteryType.LITHIUM);

        click(R.id.btn_start_charge_subcharge);
        waitFor(() -> charger.getStatus() == 1);
        // charging locks the settings
        poll(() -> !chargeView(R.id.radioButton_battype_AGM).isEnabled());
        click(R.id.btn_start_charge_subcharge);
        waitFor(() -> charger.getStatus() == 0);
        poll(() -> chargeView(R.id.radioButton_battype_AGM).isEnabled());

        // backToTopButtons taps at x = 1 on the top button, where its left icon is.
        backToTopButtons();
        click(R.id.btnCharge_Boost);
        click(R.id.btn_start_charge_subboost);
        waitFor(() -> charger.getStatus() == 2);
        TextView boost = (TextView) chargeView(R.id.txtBoostMsgTips);
        // Once the charger reports boosting, the tip shows both the boost target and the measured
        // voltage.
        poll(() -> boost.getText().toString().equals("Boosting To 14V\n12.6V"));
        click(R.id.btn_start_charge_subboost);
        waitFor(() -> charger.getStatus() == 0);
        poll(() -> boost.getText().toString().equals("Ready To Boost"));

        backToTopButtons();
        click(R.id.btnCharge_PowerSupply);
        click(R.id.btn_start_charge_submem);
        waitFor(() -> charger.getStatus() == 4);
        // This extra query round lets the charger's report arrive before the button is pressed
        // again.
        pollOnce();
        // once the charger reports power supply, the same button stops it
        click(R.id.btn_start_charge_submem);
        waitFor(() -> charger.getStatus() == 0);

        backToTopButtons();
        click(R.id.btnCharge_EngineStart);
        click(R.id.btn_start_charge_subEnginstart);
        waitFor(() -> charger.getStatus() == 5);
        // a start opens the engine-start dialog
        Fragment dialog = fragment("StartEngineDialogFragment");
        poll(() -> chargeView(R.id.txt_ScanCompleteEnginestart).getVisibility() == View.VISIBLE);
        click(R.id.btn_start_charge_subEnginstart);
        waitFor(() -> charger.getStatus() == 0);
        poll(() -> chargeView(R.id.txt_EngineStartInit).getVisibility() == View.VISIBLE);
        // its Try Again sends the start again and closes it
        dialog.getView().findViewById(R.id.btnTryAgain).performClick();
        waitFor(() -> charger.getStatus() == 5);
        idle();
        // Once Try Again has run, the fragment manager no longer holds the dialog, so the lookup
        // yields null.
        assertNull(fragment("StartEngineDialogFragment"));
    }

    @Test
    public void theChargerConfirmsEachBatteryTypeItIsSetTo() throws Exception {
        connectLan();
        BlockingQueue<String> confirmed = new LinkedBlockingQueue<>();
        // The dynamic proxy handles every method of OnChargerSettingListener the same way: it
        // queues the method name and first argument. Confirmations from any callback can then be
        // read in the order they arrive.
        support.service.SetOnChargerSettingListener((MQTTService.OnChargerSettingListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { MQTTService.OnChargerSettingListener.class },
                (proxy, method, args) -> confirmed.add(method.getName() + " " + args[0])));
        for (MQTTService.BatteryType type : new MQTTService.BatteryType[] {
                MQTTService.BatteryType.FLOODED, MQTTService.BatteryType.LITHIUM, MQTTService.BatteryType.CALCIUM }) {
            support.service.setChargerBatteryType(type);
            // the charge screen sends the STANDARD type the charger reported on connect; its
            // answer may come in late
            String answer;
            do {
                // poll gives up after five seconds and returns null, which then fails the equality
                // check.
                answer = confirmed.poll(5, TimeUnit.SECONDS);
            } while ("OnSettingBatteryTypeResponse STANDARD".equals(answer));
            assertEquals("OnSettingBatteryTypeResponse " + type, answer);
        }
    }

    @Test
    public void enginePanelTakesTheCoolDownFromTheStatusThreadAndNotARefusedStart() throws Exception {
        startMain();
        main.showChargeView(null);
        idle();
        click(R.id.btnCharge_EngineStart);
        ChargeFragment charge = (ChargeFragment) fragment("chargeFragment");
        View start = chargeView(R.id.btn_start_charge_subEnginstart);
        // setEngineCoolDown is called from a separate thread. get waits for that call to finish,
        // and idle then runs whatever it posted to the main looper.
        ExecutorService statusThread = Executors.newSingleThreadExecutor();
        support.atEnd(statusThread::shutdown);
        statusThread.submit(() -> charge.setEngineCoolDown(30)).get();
        idle();
        // A cool-down of 30 disables Start, and 255 enables it again.
        assertFalse(start.isEnabled());
        statusThread.submit(() -> charge.setEngineCoolDown(255)).get();
        idle();
        assertTrue(start.isEnabled());

        // the server refuses an expired token: the panel does not switch to running
        MyApplication.getApplicationState().getUser().token = "expired";
        // An empty model Charger gives startEngineStartCommand a selected device to send to.
        ConnectData.selectedDevice = new com.ellarex.ellarex2.model.Charger();
        charge.startEngineStartCommand();
        ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(10000); // until the answer is in
        idle();
        assertEquals(View.GONE, chargeView(R.id.txt_ScanCompleteEnginestart).getVisibility());
    }

    @Test
    public void lostLanChargerOffersAReconnectThatWorks() throws Exception {
        connectLan();
        charger.stop();

        // Once the charger is stopped, poll gives the service's queries time to find the link gone
        // and show the toast.
        poll(() -> "Lost connection to device.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.findViewById(R.id.btn_charge).isEnabled());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disconnect with uncaught reason, Do you need to reconnect?",
                shadowOf(dialog).getMessage().toString());

        // A new charger takes the same port before the dialog's positive button asks for a
        // reconnect. soc is reset so that only an answer from the new charger satisfies the last
        // poll.
        startCharger().startLan(5001);
        ConnectData.getConnectedStatus().soc = 0;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.findViewById(R.id.btn_charge).isEnabled());
        poll(() -> ConnectData.getConnectedStatus().soc == 60);
    }

    @Test
    public void cloudConnectQueriesTheChargerThenDisconnectsFromTheTopButton() throws Exception {
        // The broker listens on the free port the rule picked, and the charger joins it as owned
        // by the user's channel. Tapping the device row then starts the connection.
        startBroker();
        joinCharger();
        tapCloudCharger();

        View connect = fragment("connectFragment").getView();
        waitFor(() -> main.findViewById(R.id.btn_charge).isEnabled());
        assertEquals(View.VISIBLE, connect.findViewById(R.id.connectedLayout_main).getVisibility());
        // The client id is built from the user's channel identifier, not the charger's.
        assertEquals("clientid" + IdentifierUtils.identifierForLong(CHANNEL_ID), support.service.getClientID());
        poll(() -> ConnectData.getConnectedStatus().soc == 60);

        connect.findViewById(R.id.btnTopDisconnect).performClick();
        // The top button disconnects here, and the fragment falls back to its connect layout.
        waitFor(() -> !main.findViewById(R.id.btn_charge).isEnabled());
        assertEquals(View.VISIBLE, connect.findViewById(R.id.connectLayout_main).getVisibility());
    }

    @Test
    public void cloudChargerThatStopsAnsweringIsNotOnline() throws Exception {
        startBroker();
        joinCharger();
        tapCloudCharger();
        waitFor(() -> main.findViewById(R.id.btn_charge).isEnabled());

        charger.stop();
        // The loop runs at most ten query rounds and stops as soon as the charge button is
        // disabled. The assertions after it fail if that never happens.
        for (int i = 0; i < 10 && main.findViewById(R.id.btn_charge).isEnabled(); i++) {
            pollOnce();
        }
        assertTrue(ShadowToast.showedToast("device not online,please check your device."));
        assertFalse(main.findViewById(R.id.btn_charge).isEnabled());
        // the closed link is queried no more, so it is not reported lost as well
        pollOnce();
        assertFalse(ShadowToast.showedToast("Lost connection to device."));
    }

    @Test
    public void aDestroyedServiceQueriesNoMore() throws Exception {
        connectLan();
        // onDestroy is called directly while the charger still runs. Any query after it would meet
        // a closed service, so no lost-connection toast may appear.
        support.service.onDestroy();
        pollOnce();
        assertFalse(ShadowToast.showedToast("Lost connection to device."));
    }

    @Test
    public void unreachableBrokerEndsInNetworkError() throws Exception {
        // No broker was started, so connecting to the broker port fails.
        tapCloudCharger();

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Network Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(main.findViewById(R.id.btn_charge).isEnabled());
        // the attempt is over, so its timeout reports no second failure
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(ShadowToast.showedToast("Connect Failed"));
    }

    private void startBroker() throws Exception {
        Broker broker = new Broker(constant.SERVER_PORT);
        broker.start();
        // The broker is stopped after the test, ahead of anything registered before it.
        support.atEnd(broker::stop);
    }

    private Charger startCharger() {
        charger = new Charger(mac, "charger");
        support.atEnd(charger::stop);
        return charger;
    }

    /** The add-device wizard has left the charger's type and name; the phone is on its network. */
    private void connectLan() throws Exception {
        // The charger listens on port 5001, and Wi-Fi and the service come up before the
        // ConnectData fields are set for connectAPServer.
        startCharger().startLan(5001);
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
        // The owner is the user's channel identifier, which tapCloudCharger also sets on the user.
        startCharger().setOwner(IdentifierUtils.identifierForLong(CHANNEL_ID));
        charger.joinBroker("127.0.0.1", constant.SERVER_PORT);
    }

    /** Taps the charger's name in the device list. */
    private void tapCloudCharger() throws Exception {
        // The stored user gets the channel id and exactly one device, so the device list shows a
        // single row named Van.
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
        // row lays the list out so its children exist; the tap falls 10 pixels into the button.
        tap(row(main.findViewById(R.id.connectList), "Van"), 10);
    }

    private void startMain() throws Exception {
        // The phone joins the network with the same SSID that connectLan stores, and with no
        // BSSID.
        support.join("BM_D3E4F5", null);
        main = support.startMain();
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
        // x = 1 lands on the left edge of the top button.
        tap(chargeView(R.id.btnTopDisconnect), 1);
    }

    /** Lets the service's next query go out and its answer come in. */
    private void pollOnce() throws InterruptedException {
        // Two seconds of looper time let the service's next query go out. The 150 ms real sleep
        // gives the charger time to answer on the socket, and idle delivers that answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Thread.sleep(150);
        idle();
    }

    private void poll(BooleanSupplier condition) throws InterruptedException {
        // At most five rounds, about ten seconds of looper time, then the condition is asserted
        // once more.
        for (int i = 0; i < 5 && !condition.getAsBoolean(); i++) {
            pollOnce();
        }
        assertTrue("no answer shown", condition.getAsBoolean());
    }
}
