/*
 * Drives a dialog that configures a device over a TCP link to its config server, then passes a
 * chosen wifi network to the device with esptouch and registers it with the backend through
 * Retrofit. The setUpState value curState picks which panel shows and what Next and Cancel do.
 * Most steps send an AT command from a worker thread and advance only when dealReceive sees the
 * matching reply. The WIFI step chains AT+ADDSUB, AT+SMARTCONFIG, a phone-side wifi join, a
 * polling thread and EsptouchAsyncTask3. deviceType, macClientID, curAPSSID and isConnecting are
 * shared by the UI thread, worker threads and the TCP receive callback.
 */
package com.ellarex.ellarex2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellarex.ellarex2.api.ApiConfiguration;
import com.ellarex.ellarex2.model.DeviceRequest;
import com.ellarex.ellarex2.model.User;
import com.ellarex.ellarex2.util.IdentifierUtils;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.wilinktech.utils.AndroidUtils;
import com.wilinktech.utils.EspWifiAdminSimple;
import com.wilinktech.utils.TcpClient;
import com.wilinktech.utils.WifiAdmin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The view is created with curState at NAME. Both listener setters must be called before
 * onCreateView runs, because the first connect thread and later steps call
 * connectConfigServerListener and connectActionListener without null checks.
 */
public class DeviceSetupDialogFragment extends DialogFragment {

    private TextView txtNavBar;
    private TextView txtDialogTitle;
    private Button btnCancel;
    private Button btnNext;
    private EditText editTextName;
    private EditText editTextPwd;
    private EditText editTextConfirmPwd;
    private EditText editWifiPwd;
    private TextView txtNameTooLong;
    private TextView txtPwdErrMsg;
    private TextView txtWifiNotMatch;
    private RelativeLayout content_name;
    private RelativeLayout content_password;
    private RelativeLayout content_wifi;
    private RelativeLayout content_wifi_skip;
    private RelativeLayout content_wifi_connect;
    private RelativeLayout content_battery;
    private RelativeLayout content_setup_complete;
    private RelativeLayout content_setup_connection_error;
    private Button wifiListButton;
    private ListView APlistView;
    private ArrayAdapter<String> wifiAdapter;
    private AlertDialog wifiAPDialog;
    private ProgressBar progressBar;
    /**
     * Root view inflated in onCreateView. initUI looks up every widget through it, so inflation
     * has to come first.
     */
    private View view;
    /**
     * Created in initUI. It carries both timeout runnables and the 5000 ms completion delay of the
     * WIFI_CONNECT step. Failure paths also send it what-100 messages that carry a text.
     */
    private MyHandler handler;
    /**
     * A new WifiAdmin replaces this before every join attempt. isWifiConnect reads the current
     * wifi info through it, so polling only starts after a join attempt has set it.
     */
    private WifiAdmin wifiAdmin;

    /**
     * Anonymous subclass built in onCreateView; its dealReceive parses every device reply.
     * sendCommandData closes it before reconnecting, so at most one connection is open at a time.
     */
    private TcpClient tcpClient;

    /**
     * Second comma field of the +OK=MAC reply. setConnectedType maps it to a DeviceInfo type, and
     * the WIFI_CONNECT step ends the dialog with a failure message while it is still null.
     */
    private String deviceType;
    /**
     * Every command gets a carriage return appended where it is sent. dealReceive tells the
     * replies apart by prefix: plain +OK, +OK= followed by a tag, or +ERR= followed by a tag.
     */
    private String atCMD_GetAP = "AT+GETAP";
    private String atCMD_SetAP = "AT+SETAP";
    private String atCMD_SMARTCONFIG = "AT+SMARTCONFIG";
    private String atCMD_GetMAC = "AT+GETMAC";
    private String atCMD_AddSub = "AT+ADDSUB";  //adds the user's subscription topic
    /**
     * Set only by tapping an entry in the wifi list dialog. While it is null, the WIFI step shows
     * notSelectErrMsg instead of starting a join.
     */
    private String selectedWifiSSID;
    private String selectedWifiPwd;

    /**
     * Texts placed in txtWifiNotMatch or txtPwdErrMsg. Several are shared between paths:
     * apPwdErrMsg appears both when connectWifi returns false and on a +ERR=APPWD reply.
     */
    private String notSelectErrMsg = "NOT SELECT WIFI";
    private String noPwdErrMsg = "PASSWORDS NOT CORRECT";
    private String pwdNotEight = "Passwords must be 8-16 characters.";
    private String pwdNotMatch = "Passwords must match";
    private String apPwdErrMsg = "WIFI PASSWORD NOT CORRECT";
    private String apConErrMsg = "CONNECT WIFI ERROR";
    private String serverInfoErrMsg = "NO SERVER INFO";
    private String conTimeoutErrMsg = "CONNECT TIME OUT";
    private String addSubFullErrMsg = "SAVED TOO MUCH DEVICE";
    private String addSubErrMsg = "ADD SUBSCRIPTION FAIL";
    private String enterSmartconfigErrMsg = "FAIL TO ENTER SMARTCONFIG";

    /**
     * Set to this in onCreateView. Inner classes use it to dismiss the dialog and as the monitor
     * for the check-and-set of isConnecting.
     */
    private DeviceSetupDialogFragment itself;

    /**
     * Holds the result of the latest tcpClient.connect. onDestroyView closes the link only while
     * it is true, and the DONE_FINISH panel clears it.
     */
    private boolean isConfigConnected;
    /**
     * True from the start of a join until its polling thread ends or connectWifi fails. A second
     * Next press or a second +OK=SMARTCONFIG reply in that window returns at once.
     */
    private boolean isConnecting = false;
    private int tryConncectTimes = 0;  //connect attempts, reset after MAX_RETRY_TIME
    /**
     * The SSID and password fields sent in AT+SETAP. They are first filled from the +OK= reply to
     * AT+GETAP and then replaced by the NAME and PASSWORD steps. Both always travel together, so
     * the name step resends the current password and the password step resends the current name.
     */
    private String curAPSSID;
    private String curAPPwd;
    /**
     * First field after the colon of the +OK=MAC reply. It is copied to ConnectData, where
     * registerDevice reads it to derive the numeric device ID.
     */
    private String macClientID;

    /**
     * While true, the nav bar ignores taps. refreshStateUI sets it on reaching WIFI_SKIP or
     * WIFI_CONNECT, and only initUI sets it back to false.
     */
    private boolean navBarBlock;

    private final static String TAG = "DevcieSetupDialogFrag";
    /**
     * NAME and PASSWORD advance on a plain +OK reply. WIFI moves to WIFI_CONNECT on +OK=CONMQTT or
     * after esptouch succeeds. WIFI_CONNECT moves to DONE_FINISH 5000 ms after Next is pressed.
     */
    private enum setUpState {
        NAME, PASSWORD, WIFI, WIFI_SKIP, WIFI_CONNECT, BATTERY, DONE_FINISH, DONE_CONERROR
    }
    /**
     * Written from the UI thread, worker threads and the TCP callback. setCurStateUI writes it at
     * once and only posts the panel refresh.
     */
    private setUpState curState;

    //timer for spcially smartconfig, to remind user within given time(sconds)
    private final static int SMARTCONFIG_TIMEOUT = 180;
    /**
     * tryConncectTimes goes up after every finished poll, whether the join worked or not: 1, 2, 3,
     * and then the fourth finished attempt makes it 4, which exceeds this limit and resets it to
     * 0.
     */
    private final static int MAX_RETRY_TIME = 3;
    /**
     * Stays true until the first valid Next press in WIFI. Only that press posts the 180-second
     * timeout and sends AT+ADDSUB. After it, Cancel in WIFI asks for confirmation before closing.
     */
    private boolean isFristSmartconfig = true;
    /**
     * Posted 180 × 1000 = 180000 ms after the first valid Next in WIFI, and removed only when
     * esptouch reports success. When it fires, it stops any running esptouch and then leaves the
     * user a non-cancellable alert whose only button closes the setup. It returns early if the
     * fragment is detached, since getActivity is then null.
     */
    private Runnable espSmartConfigTimeOutRunnable = new Runnable() {
        public void run() {
            if (getActivity() == null) return;
            if (esptouchTask != null) esptouchTask.cancelEsptouch();
            getActivity().runOnUiThread(new Runnable() {
                // Kept in the runnable so the OK listener can dismiss it. It is assigned right
                // after create, before the user can tap.
                AlertDialog alert = null;
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(String.format("%ds times up, you need to reconnect it to Configure WIFI.", SMARTCONFIG_TIMEOUT))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Warning")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(alert!=null ){
                                        alert.dismiss();
                                    }
                                    // Closing the whole setup dialog is the only way out of this
                                    // alert.
                                    itself.dismiss();
                                }
                            });

                    alert = builder.create();
                    alert.show();
                    alert.setCancelable(false);
                }
            });
        }
    };

    /**
     * Runs on a new thread so the network close does not block the caller.
     * onAfterDisconnectConfigServer runs only after close returns, and the connected flag is
     * cleared last.
     */
    private void closeConfigServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                tcpClient.close();
                System.out.println("config-close-------------------close");
                connectConfigServerListener.onAfterDisconnectConfigServer();
                isConfigConnected = false;
            }
        }).start();
    }

    private ConnectActionListener connectActionListener;

    /**
     * goDisconnectAPServer runs on a worker thread just before each join of the chosen wifi.
     * showConnectCloudDeviceUI runs from onPostExecute after esptouch succeeds and the
     * registration request has been queued.
     */
    public interface ConnectActionListener {
        public void goDisconnectAPServer();

        public void showConnectCloudDeviceUI();//called after the device has joined the wifi

        public void saveDeviceData();
    }

    //how long to wait for the phone to join the selected wifi
    private static final int TCP_Receive_WifiConnect_TIME_OUT = 15000;
    /**
     * Posted with 10000 ms after AT+ADDSUB, or with 60000 ms before a later join. Every join
     * outcome removes it, so it fires only when no outcome arrives in time.
     */
    Runnable espConWifiTimeOutRunnable = () -> {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(this::onConnectWifiTimeout);
    };

    /**
     * Leaves any error text that is already showing, so a specific reason such as a wrong password
     * is not overwritten by the timeout text. The progress bar is hidden either way.
     */
    void onConnectWifiTimeout(){
        if(!txtWifiNotMatch.isShown()) {
            txtWifiNotMatch.setText(conTimeoutErrMsg);
            txtWifiNotMatch.setVisibility(View.VISIBLE);
        }
        showProgressBar(false);
    }

    public void setConnectActionListener(ConnectActionListener listener) {
        connectActionListener = listener;
    }

    /**
     * onBeforeConnectConfigServer runs on a worker thread before each tcpClient.connect.
     * onAfterDisconnectConfigServer runs only from closeConfigServer; the close inside
     * sendCommandData does not call it.
     */
    public interface ConnectConfigServerListener {
        public void onBeforeConnectConfigServer();

        public void onAfterDisconnectConfigServer();
    }

    private ConnectConfigServerListener connectConfigServerListener;

    public void setConnectConfigServerListener(ConnectConfigServerListener listener) {
        connectConfigServerListener = listener;
    }

    // reconnects to the device's config server and sends one command
    void sendCommandData(String command){
        // Closing first keeps at most one connection open. Each command is sent on a connection of
        // its own that was opened just for it.
        tcpClient.close();
        System.out.println("config-send-----------------close");
        connectConfigServerListener.onBeforeConnectConfigServer();
        // The target address is built by AndroidUtils from the phone's current wifi IP, not taken
        // from any reply. So the network the phone is on when the command is sent decides where
        // the command goes.
        String deviceIP = AndroidUtils.intToHostIp(AndroidUtils.getWifiIP(getActivity()));
        // A synchronous call that returns whether the link opened, with 5000 as its second
        // argument. This is why callers reach this method through send, on a worker thread.
        isConfigConnected = tcpClient.connect(deviceIP, 5000);
        if (isConfigConnected) {
            tcpClient.sendData(command);
        } else {
            // The activity is captured once so the posted toast uses the same context the failure
            // was seen with.
            final Activity activity = getActivity();
            activity.runOnUiThread(() -> Toast.makeText(activity.getBaseContext(), "Failed to send user identifier", Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Starts a fresh thread for each command, so UI-thread callers never block. Two quick calls
     * run in parallel, and each one closes and reopens the shared tcpClient.
     */
    private void send(final String command) {
        new Thread(() -> sendCommandData(command)).start();
    }

    /**
     * Wires every widget and listener. It needs view to be inflated already. It runs before
     * tcpClient exists, which works because the listeners touch tcpClient only when tapped.
     */
    private void initUI() {
        //button setup
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In WIFI, once smartconfig has started, leaving asks for confirmation first.
                // WIFI_SKIP steps back to WIFI, and every other state simply closes the dialog.
                switch (curState) {
                    case WIFI:
                        if(!isFristSmartconfig){
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("You may need to reset device or wait 120s to connect it. Do you really want to CANCEL?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle("Warning")
                                    .setCancelable(false)
                                    .setPositiveButton("YES",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    itself.dismiss();
                                                    // Dismiss comes first, then any running esptouch is
                                                    // interrupted, so the device stops receiving
                                                    // credentials from this run.
                                                    if (esptouchTask != null)
                                                        esptouchTask.cancelEsptouch();
                                                }
                                            })
                                    .setNegativeButton("NO",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            });
                            builder.create().show();
                        }else itself.dismiss();
                        break;

                    case WIFI_SKIP:
                        curState = setUpState.WIFI;
                        setCurStateUI(curState);
                        break;

                    default:
                        itself.dismiss();
                }
            }
        });

        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            // A field of the listener, so it keeps its value between taps. It stops repeated taps
            // in WIFI_CONNECT from queuing several delayed completions during the 5000 ms wait.
            private boolean connectServerBlocking = false;
            @Override
            public void onClick(View v) {
                switch (curState) {
                    case NAME:
                        // An empty name does nothing. A name longer than 15 characters only shows
                        // the warning. A valid name is sent together with the current password,
                        // and the step advances only when dealReceive sees a plain +OK.
                        if (!editTextName.getText().toString().isEmpty()) {
                            String name = editTextName.getText().toString();
                            txtNameTooLong.setVisibility(View.GONE);
                            if (name.length() > 15) {
                                txtNameTooLong.setVisibility(View.VISIBLE);
                            } else {
                                if (name != null && !name.isEmpty()) curAPSSID = name;
                                // The log line masks the password as four asterisks, while the
                                // command itself carries it in clear.
                                Log.i(TAG, "Sending: " + atCMD_SetAP + "=" + curAPSSID + ",3,****");
                                send(atCMD_SetAP + "=" + curAPSSID + ",3," + curAPPwd + "\r");
                                // The name goes into ConnectData right away, before the device has
                                // confirmed it.
                                ConnectData.setConnectedSSID(curAPSSID);
                            }
                        }
                        break;

                    case PASSWORD:
                        // Accepts 8 to 16 characters inclusive: 7 shows pwdNotEight, while 16 goes
                        // on to the match check. Only the first field is length-checked; the
                        // confirm field just has to be equal to it.
                        if (editTextPwd.getText().toString().length() < 8 || editTextPwd.getText().toString().length() > 16) {
                            txtPwdErrMsg.setVisibility(View.VISIBLE);
                            txtPwdErrMsg.setText(pwdNotEight);
                        } else {
                            if (editTextPwd.getText().toString().equals(editTextConfirmPwd.getText().toString())) {
                                txtPwdErrMsg.setVisibility(View.GONE);
                                txtPwdErrMsg.setText("");
                                String pwd = editTextPwd.getText().toString();
                                if (pwd != null && !pwd.isEmpty()) curAPPwd = pwd;
                                Log.i(TAG, "Sending: " + atCMD_SetAP + "=" + curAPSSID + ",3,****");
                                // Sent with the current curAPSSID, so a name changed in the NAME
                                // step is repeated here.
                                send(atCMD_SetAP + "=" + curAPSSID + ",3," + curAPPwd + "\r");
                            } else {
                                txtPwdErrMsg.setVisibility(View.VISIBLE);
                                txtPwdErrMsg.setText(pwdNotMatch);
                            }
                        }
                        break;

                    case WIFI:
                        // An empty password or an unchosen SSID is handled in the else branch
                        // below. When both are missing, the password message wins, because that
                        // branch tests the password first.
                        selectedWifiPwd = editWifiPwd.getText().toString();
                        if (selectedWifiPwd != null) {
                            txtWifiNotMatch.setVisibility((View.GONE));
                            if (!selectedWifiPwd.equals("") && selectedWifiSSID != null) {
                                // The first valid press starts the smartconfig chain. Later
                                // presses skip AT+ADDSUB and AT+SMARTCONFIG and join the chosen
                                // wifi directly.
                                if(isFristSmartconfig){
                                    handler.postDelayed(espSmartConfigTimeOutRunnable, SMARTCONFIG_TIMEOUT * 1000);
                                    isFristSmartconfig = false;
                                    getActivity().runOnUiThread(new Runnable() {
                                        AlertDialog alert = null;
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setMessage(String.format("Setup Must Be Completed Within %d Sec.", SMARTCONFIG_TIMEOUT))
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .setTitle("Attention")
                                                    .setCancelable(false)
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            if(alert!=null ){
                                                                alert.dismiss();
                                                                showProgressBar(true);
                                                                // Sends the signed-in user's topic to the device.
                                                                // The chain then continues in dealReceive: +OK=SUB
                                                                // sends AT+SMARTCONFIG, and +OK=SMARTCONFIG starts
                                                                // the wifi join.
                                                                String userTopic = MyApplication.getApplicationState().getUser().getTopic();
                                                                send(atCMD_AddSub+"="+userTopic+"\r");
                                                                // A 10000 ms budget here, against 60000 ms on later
                                                                // presses. When it runs out, onConnectWifiTimeout
                                                                // shows the timeout text unless a join outcome has
                                                                // removed it first.
                                                                handler.postDelayed(espConWifiTimeOutRunnable, 10000);
                                                            }
                                                        }
                                                    });

                                            alert = builder.create();
                                            alert.show();
                                        }
                                    });
                                } else {
                                    // The 60000 ms budget covers the disconnect, the join and up
                                    // to 15 one-second polls.
                                    handler.postDelayed(espConWifiTimeOutRunnable, 60000);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checking and setting under the lock lets only one of
                                            // two racing starters go on.
                                            synchronized (itself) { if (isConnecting) return; isConnecting = true; }
                                            //disconnected to wifi AP first
                                            connectActionListener.goDisconnectAPServer();
                                            wifiAdmin = new WifiAdmin(getActivity());
                                            // Any saved configuration with the chosen SSID is
                                            // removed before connectWifi is handed the typed
                                            // password.
                                            WifiConfiguration wifiConfig = wifiAdmin.IsExsits(selectedWifiSSID);
                                            if (wifiConfig != null) {
                                                wifiAdmin.removeConfig(wifiConfig.networkId);
                                            }
                                            // When connectWifi returns false, the else branch
                                            // clears isConnecting and shows apPwdErrMsg. No
                                            // polling happens in that case.
                                            if (wifiAdmin.connectWifi(selectedWifiSSID, selectedWifiPwd, 3)) {
                                                showProgressBar(true);
                                                new Thread(new Runnable() {
                                                    private int time = TCP_Receive_WifiConnect_TIME_OUT;
                                                    private Activity actvityContext;
                                                    @Override
                                                    public void run() {
                                                        // The loop sleeps first, then checks. With a 15000
                                                        // ms budget and 1000 ms steps there are at most 15
                                                        // checks. A join seen only on the 15th check, when
                                                        // time is already 0, still counts below. The loop
                                                        // returns silently if the fragment has been
                                                        // detached.
                                                        do {
                                                            try {
                                                                Thread.sleep(1000);
                                                                time = time - 1000;
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                            actvityContext = getActivity();
                                                            if (actvityContext == null) return;
                                                        } while (!isWifiConnect(actvityContext) && time > 0);  //wait until the selected wifi is joined

                                                        // the selected wifi was joined within the budget
                                                        if (isWifiConnect(actvityContext)) {
                                                            // AsyncTask instances have to be created and
                                                            // executed on the UI thread, so the BSSID lookup and
                                                            // the esptouch start are posted there.
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    /*when connected to the selected AP, send its credentials to the device via esptouch*/
                                                                    EspWifiAdminSimple mWifi = new EspWifiAdminSimple(getActivity());
                                                                    String selectedWifiBSSID = mWifi.getWifiConnectedBssid();
                                                                    System.out.println("2selectedWifiBSSID:" + selectedWifiBSSID);
                                                                    if (selectedWifiBSSID != null) {
                                                                        esptouchTask = new EsptouchAsyncTask3();
                                                                        // The order matches what doInBackground reads: SSID,
                                                                        // BSSID, password, hidden flag "NO", and the
                                                                        // expected result count "1".
                                                                        esptouchTask.execute(selectedWifiSSID,
                                                                                selectedWifiBSSID,
                                                                                selectedWifiPwd,
                                                                                "NO", "1"); //should be interger
                                                                    } else {
                                                                        // Without a BSSID, esptouch cannot start. The user
                                                                        // is asked to retry, and the timeout is cancelled so
                                                                        // it does not add a second message.
                                                                        handler.sendMessage(handler.obtainMessage(100, "Please try again..."));
                                                                        showProgressBar(false);
                                                                        handler.removeCallbacks(espConWifiTimeOutRunnable);
                                                                    }
                                                                }
                                                            });
                                                            // These run right after the UI runnable is posted,
                                                            // not after it finishes. The progress dialog of
                                                            // EsptouchAsyncTask3 takes over from the bar.
                                                            showProgressBar(false);
                                                            handler.removeCallbacks(espConWifiTimeOutRunnable);
                                                        } else {
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    txtWifiNotMatch.setText(apConErrMsg);
                                                                    txtWifiNotMatch.setVisibility(View.VISIBLE);
                                                                    showProgressBar(false);
                                                                    handler.removeCallbacks(espConWifiTimeOutRunnable);
                                                                }
                                                            });
                                                        }
                                                        // Counts finished polls whether the join worked or
                                                        // not; MAX_RETRY_TIME bounds the value.
                                                        tryConncectTimes++;
                                                        if (tryConncectTimes > MAX_RETRY_TIME) {
                                                            tryConncectTimes = 0;
                                                        }
                                                        // Cleared once the outcome is posted, even while
                                                        // esptouch may still be running, so a new Next press
                                                        // can start another join.
                                                        isConnecting = false;
                                                    }
                                                }).start();
                                            } else {
                                                // Cleared before the message is posted, so the user
                                                // can try again at once with a corrected password.
                                                isConnecting = false;
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        txtWifiNotMatch.setText(apPwdErrMsg);
                                                        txtWifiNotMatch.setVisibility(View.VISIBLE);
                                                        showProgressBar(false);
                                                        handler.removeCallbacks(espConWifiTimeOutRunnable);
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                }
                            } else {
                                if (!selectedWifiPwd.equals("")) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            txtWifiNotMatch.setText(notSelectErrMsg);
                                            txtWifiNotMatch.setVisibility((View.VISIBLE));
                                        }
                                    });
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            txtWifiNotMatch.setText(noPwdErrMsg);
                                            txtWifiNotMatch.setVisibility((View.VISIBLE));
                                        }
                                    });
                                }
                            }
                        }
                        break;

                    case WIFI_CONNECT:
                        // Waits 5000 ms with the bar showing, then stores the SSID and client ID
                        // in ConnectData and moves to DONE_FINISH.
                        if(!connectServerBlocking) {
                            showProgressBar(true);
                            connectServerBlocking = true;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressBar(false);
                                    ConnectData.setConnectedSSID(curAPSSID);
                                    ConnectData.setConnectedClientID(macClientID);
                                    // deviceType stays null when no +OK=MAC reply was parsed. The
                                    // setup is then treated as failed and the dialog closes.
                                    if(deviceType == null) {
                                        handler.sendMessage(handler.obtainMessage(100, "Config failure,please try again"));
                                        itself.dismiss();
                                        return;
                                    }
                                    // The connected type is set before the state changes, so the
                                    // completion panel appears only after ConnectData has it.
                                    setConnectedType(deviceType);
                                    curState = setUpState.DONE_FINISH;
                                    setCurStateUI(curState);
                                    connectServerBlocking = false;
                                }
                            }, 5000);
                        }
                        break;

                    case WIFI_SKIP:
                        curState = setUpState.BATTERY;
                        setCurStateUI(curState);
                        break;

                    case BATTERY:
                        itself.dismiss();
                        break;

                    // From the error panel, Next goes back to WIFI_CONNECT for another check.
                    case DONE_CONERROR:
                        curState = setUpState.WIFI_CONNECT;
                        setCurStateUI(curState);
                        break;
                }
            }
        });

        //text setup
        editTextName = (EditText) view.findViewById(R.id.EditTxt_name);
        editTextPwd = (EditText) view.findViewById(R.id.EditTxt_pwd);
        editTextConfirmPwd = (EditText) view.findViewById(R.id.EditTxt_confirmPwd);
        txtNameTooLong = (TextView) view.findViewById(R.id.txtNameTooLong);
        txtPwdErrMsg = (TextView) view.findViewById(R.id.txtPwdNotMatch);
        txtWifiNotMatch = (TextView) view.findViewById(R.id.txtWifiNotMatch);

        //content setup
        content_name = (RelativeLayout) view.findViewById(R.id.content_name);
        content_password = (RelativeLayout) view.findViewById(R.id.content_password);
        content_wifi = (RelativeLayout) view.findViewById(R.id.content_wifi);
        content_wifi_skip = (RelativeLayout) view.findViewById(R.id.content_wifi_skip);
        content_battery = (RelativeLayout) view.findViewById(R.id.content_battery);
        content_wifi_connect = (RelativeLayout) view.findViewById(R.id.content_wifi_connect);
        content_setup_complete = (RelativeLayout) view.findViewById(R.id.content_setup_complete);
        content_setup_connection_error = (RelativeLayout) view.findViewById((R.id.content_setup_connection_error));

        //nav bar setup
        txtNavBar = (TextView) view.findViewById(R.id.txtNavBar);
        txtNavBar.setClickable(true);
        // Maps the tap position to a step by quarter. With a width of 400, a tap at x=150 gives
        // 0.375 and opens PASSWORD, while x=350 gives 0.875 and does nothing. This only switches
        // panels; no command is sent.
        txtNavBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (navBarBlock) return false;
                    float x = event.getX();
                    float width = (float) txtNavBar.getWidth();
                    float perc = x / width;

                    if (perc < 0.25)
                        setCurStateUI(setUpState.NAME);
                    else if (perc < 0.5)
                        setCurStateUI(setUpState.PASSWORD);
                    else if (perc < 0.75)
                        setCurStateUI(setUpState.WIFI);
                }
                // Returning false leaves the event to normal click handling.
                return false;
            }
        });

        //wifi dialog setup
        txtDialogTitle = (TextView) view.findViewById(R.id.txtDialogTitle);

        wifiListButton = (Button) view.findViewById(R.id.btn_wifiList);
        // The list opens on finger lift. Returning false lets the button handle the touch as
        // usual.
        wifiListButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    popUpWifiListDialog();
                }
                return false;
            }
        });
        editWifiPwd = (EditText) view.findViewById(R.id.EditTxt_wifiPwd);

        //progressbar setup
        progressBar = (ProgressBar) view.findViewById(R.id.ListProgressBar);

        //global setup
        navBarBlock = false;
        // Created here, during onCreateView, which runs on the UI thread.
        handler = new MyHandler(getActivity());
        AndroidUtils.changeFont(getActivity(),(ViewGroup) view,"fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");
        // Applies the font to every text view in the tree and sets up hiding of the soft keyboard.
        AndroidUtils.setAutoHideInputMethod(getActivity(), view);
    }

    /**
     * True only when there is an active network, the current wifi SSID equals the chosen one, and
     * the address string from AndroidUtils is not 0.0.0.1. The SSID is compared both with and
     * without quotes, because Android can report it wrapped in double quotes: for a chosen Home,
     * either Home or the quoted form matches.
     */
    private boolean isWifiConnect(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        //get the active network info
        NetworkInfo notewokInfo = connectivityManager.getActiveNetworkInfo();
        if (notewokInfo != null) {
            System.out.println("notewokInfo.getExtraInfo()------->" + notewokInfo.getExtraInfo());
            WifiInfo wifiinfo = wifiAdmin.getCurrentWifiInfo();
            System.out.println("currentWifiInfo.getSSID()---...........-->" + wifiinfo.getSSID());
            System.out.println("SSID->>>>>>>>>>>" + selectedWifiSSID);
            String ip = AndroidUtils.intToHostIp(AndroidUtils.getWifiIP(getActivity()));
            System.out.println("IP->>>>>>>>>>>" + ip);
            // A mismatched SSID returns false even when another network is active.
            if ((wifiinfo.getSSID().equals("\""+selectedWifiSSID+"\"") || wifiinfo.getSSID().equals(selectedWifiSSID)))
                return (ip.compareTo("0.0.0.1") != 0);
                return false;
        } else {
            System.out.println("notewokInfo is null");
            return false;
        }
    }

    /**
     * Maps "charger" and "monitor" to DeviceInfo types. Any other value leaves ConnectData
     * unchanged. Because equals is called on the literal, a null deviceType simply matches
     * neither.
     */
    private static void setConnectedType(String deviceType) {
        if ("charger".equals(deviceType)) {
            ConnectData.setConnectedType(DeviceInfo.DeviceType.CHARGER);
        } else if ("monitor".equals(deviceType)) {
            ConnectData.setConnectedType(DeviceInfo.DeviceType.MONITOR);
        }
    }

    /**
     * Asks up to three times each to enable wifi and to scan, then lists the SSIDs strongest
     * first. This runs on the UI thread, so it does not wait for either: while wifi is off or no
     * network is in range the list is empty.
     */
    private void popUpWifiListDialog() {
        View dialogView = View.inflate(getActivity(), R.layout.wifi_listview, null);
        WifiAdmin testAdmin = new WifiAdmin(getActivity());
        int tries = 3;
        do {
            testAdmin.openWifi();
        } while (testAdmin.isEnabled() == false && --tries > 0);

        tries = 3;
        do {
            testAdmin.startScan();
        } while (testAdmin.getWifiList().isEmpty() && --tries > 0);

        List<ScanResult> apList = testAdmin.getWifiList();
        // Sorts by signal level, strongest first. For levels -40 and -70, compare gives -70 -
        // (-40) = -30, so the -40 network comes first.
        Collections.sort(apList,new Comparator<ScanResult>(){
            public int compare(ScanResult o1, ScanResult o2){
                return o2.level-o1.level;
            }
        });
        List<String> testAPsSSIDs = new ArrayList<String>();
        testAPsSSIDs.clear();
        testAdmin.startScan();

        // Every scan result becomes one row, so an SSID reported by several access points appears
        // several times.
        for(int i = 0; i < apList.size(); i++)
        {
            testAPsSSIDs.add(apList.get(i).SSID);
        }

        APlistView = (ListView) dialogView.findViewById(R.id.listView);
        ArrayAdapter<String> testAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, testAPsSSIDs);
        APlistView.setAdapter(testAdapter);
        APlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen SSID is kept for the WIFI step and shown on the button, and the list
                // closes.
                selectedWifiSSID = APlistView.getItemAtPosition(position).toString();
                wifiListButton.setText(selectedWifiSSID);
                wifiAPDialog.dismiss();
            }
        });

        wifiAPDialog = new AlertDialog.Builder(getActivity())
                .setTitle("WIFI LIST")
                .setView(dialogView)
                .setNegativeButton("Cancel", null)
                .show();
        // Tapping outside or pressing back does not close the list; only Cancel or choosing an
        // SSID does.
        wifiAPDialog.setCancelable(false);       // default true
    }

    /*wifi connect via espressif*/
    private EsptouchAsyncTask3 esptouchTask;
    /**
     * Runs esptouch once. onPreExecute shows a progress dialog, doInBackground builds and runs the
     * task, and onPostExecute reports the outcome; on success it moves to WIFI_CONNECT and
     * registers the device. A new instance is made for every run, because an AsyncTask cannot be
     * executed twice.
     */
    class EsptouchAsyncTask3 extends AsyncTask<String, Void, List<IEsptouchResult>> {

        /**
         * Guards the creation of mEsptouchTask against the cancel listener of the progress dialog.
         * A cancel therefore sees either no task yet or one that is fully set up.
         */
        private final Object mLock = new Object();
        private ProgressDialog mProgressDialog;
        private IEsptouchTask mEsptouchTask;

        private EsptouchAsyncTask3() {
        }

        /**
         * The numeric device ID is derived from the client ID reported by AT+GETMAC. The name is
         * the device SSID, or "EllaRex" when none was read.
         */
        private void registerDevice() {
            // Set by the +OK=MAC reply. IdentifierUtils turns it into the numeric ID sent to the
            // server.
            String clientId = ConnectData.getConnectedClientID();
            long deviceId = IdentifierUtils.longForIdentifier(clientId);
            Log.i(TAG, "registerDevice: Id:" + deviceId);
            Log.i(TAG, "registerDevice: Utils id" + clientId);
            DeviceRequest deviceRequest = new DeviceRequest();
            deviceRequest.token = MyApplication.getApplicationState().getUser().token;

            // The name falls back to a fixed default when curAPSSID was never read or set.
            if(curAPSSID !=null) {
                deviceRequest.name = curAPSSID;
            } else {
                deviceRequest.name = "EllaRex";
            }
            deviceRequest.deviceId = deviceId;
            // Any type other than CHARGER, including no type at all, is registered through the
            // monitor endpoint.
            if (ConnectData.getConnectedType() == DeviceInfo.DeviceType.CHARGER) {
                Call<User> requestData = ApiConfiguration.getConfiguredChargerApi().addCharger(deviceRequest);
                Log.i(TAG, requestData.request().url().toString());
                requestData.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if (response.isSuccessful()) {
                            Log.i(TAG, "Success::Response Message: " + response.message());
                            Log.i(TAG, "Code:" + response.code());
                            Log.i(TAG, "onResponse: Successfull device registration");
                            // On success, the returned user replaces the fields of the cached user
                            // through update.
                            MyApplication.getApplicationState().getUser().update(response.body());
                        } else {
                            showProgressBar(false);
                            Log.i(TAG, "Error::Response Message: " + response.message());
                            Log.i(TAG, "Code:" + response.code());
                            // The text shows HTTP status and message, for example "Oops, we have a
                            // 500:Internal Server Error".
                            String errorStringResponse = "Oops, we have a " +
                                    response.code() + ":" + response.message();
                            txtWifiNotMatch.setText(errorStringResponse);
                            txtWifiNotMatch.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        // Transport failures, such as no network, show a generic retry message.
                        Log.i(TAG, "onFailure: " + t.getCause());
                        txtWifiNotMatch.setText("Unexpected error, please try again.");
                        txtWifiNotMatch.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Call<User> requestData = ApiConfiguration.getConfiguredMonitorApi().addMonitor(deviceRequest);
                Log.i(TAG, requestData.request().url().toString());
                requestData.enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        if (response.isSuccessful()) {
                            Log.i(TAG, "Success::Response Message: " + response.message());
                            Log.i(TAG, "Code:" + response.code());
                            MyApplication.getApplicationState().getUser().update(response.body());
                        } else {
                            showProgressBar(false);
                            Log.i(TAG, "Error::Response Message: " + response.message());
                            Log.i(TAG, "Code:" + response.code());
                            String errorStringResponse = "Oops, we have a " +
                                    response.code() + ":" + response.message();
                            txtWifiNotMatch.setText(errorStringResponse);
                            txtWifiNotMatch.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        Log.i(TAG, "onFailure: " + t.getCause());
                        txtWifiNotMatch.setText("Unexpected error, please try again.");
                        txtWifiNotMatch.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        /**
         * Called by the 180-second timeout and by the Cancel confirmation. Both fields can still
         * be null before onPreExecute or doInBackground has run, so each is checked.
         */
        public void cancelEsptouch() {
            if (mProgressDialog != null) mProgressDialog.dismiss();
            if (mEsptouchTask != null) mEsptouchTask.interrupt();
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount = 0;
            // Only setup happens under the lock. executeForResults runs after the lock is
            // released, so the cancel listener can take mLock and interrupt the task while it is
            // running.
            synchronized (mLock) {
                String apSsid = params[0];
                String apBssid = params[1];
                String apPassword = params[2];
                String isSsidHiddenStr = params[3];
                String taskResultCountStr = params[4];
                boolean isSsidHidden = false;
                // Only the exact string "YES" marks the SSID as hidden; callers here pass "NO".
                if (isSsidHiddenStr.equals("YES")) {
                    isSsidHidden = true;
                }
                // "1" parses to 1, the number of results to wait for.
                taskResultCount = Integer.parseInt(taskResultCountStr);
                // A detached fragment ends the run with null, which onPostExecute treats as
                // nothing to report.
                if (getActivity() == null) {
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    return null;
                }

                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, isSsidHidden, getActivity());
                mEsptouchTask.setEsptouchListener(new IEsptouchListener() {
                    @Override
                    public void onEsptouchResultAdded(final IEsptouchResult result) {
                        // Each result, as it arrives, is shown as a toast on the UI thread.
                        getActivity().runOnUiThread(()-> showConnectedToast(result));
                    }
                });
            }
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        void showConnectedToast(IEsptouchResult result){
            String text = result.getBssid() + " is connected to the wifi";
            Toast.makeText(getActivity(), text,
                    Toast.LENGTH_LONG).show();
        }
        /**
         * Posted 2000 ms after the success text so it can be read. The isShowing check skips a
         * dialog that a cancel has already closed.
         */
        void dismissProgressDialogAfterResult(){
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        /**
         * Same delayed close for the failure text.
         */
        void dismissProgressDialogAfterFailure(){
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) { //the result from the async o/p of doInBackground
            // A null result means the fragment was detached, so only the dialog is closed.
            if (result == null) {
                if(mProgressDialog!=null) {
                    mProgressDialog.dismiss();
                }
                return;
            }
            // nothing more to do if the task was cancelled
            IEsptouchResult firstResult = result.get(0);
            if (!firstResult.isCancelled()) {
                // Whether the first result succeeded decides the outcome of the whole run.
                if (firstResult.isSuc()) {  //check the state of EsptouchResult
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    int maxDisplayCount = 5;
                    // Shows at most five entries. With 7 results, 5 are listed and the tail reads
                    // "there's 2 more result(s)".
                    for (IEsptouchResult resultInList : result) {
                        sb.append("Device connect wifi success.\n").append("bssid = ").append(resultInList.getBssid())
                                .append(",\nInetAddress = ").append(resultInList.getInetAddress().getHostAddress()).append("\n");
                        // display only five results
                        if (++count >= maxDisplayCount) break;
                    }
                    if (count < result.size()) {
                        sb.append("\nthere's ").append(result.size() - count).append(" more result(s) without showing\n");
                    }
                    mProgressDialog.setMessage(sb.toString());

                    ConnectData.setConnectedSSID(curAPSSID);
                    // registerDevice picks its endpoint by the type AT+GETMAC reported
                    setConnectedType(deviceType);
                    // Both are read back after being set; only the SSID is used below, to match
                    // device names.
                    String connectedDeviceSSID = ConnectData.getConnectedSSID();
                    String connectedDeviceClientId = ConnectData.getConnectedClientID();
                    //after config success, remove the configured device from the connectDeviceList;
                    ConcurrentHashMap<String, DeviceInfo> connectedDeviceList = ConnectData.getConnectDeviceList();

                    // ConcurrentHashMap allows removal while its entry set is being iterated. If
                    // entries are named A and B and the SSID is B, only B is removed.
                    for (Map.Entry<String, DeviceInfo> entry : connectedDeviceList.entrySet()) {
                        if(entry.getValue().getDeviceName().equals(connectedDeviceSSID)) {
                            connectedDeviceList.remove(entry.getKey());
                        }
                    }
                    // Moves to the WIFI_CONNECT panel, where Next then waits for completion.
                    curState = setUpState.WIFI_CONNECT;
                    setCurStateUI(curState);

                    //===========================after config success, register the wifi device on the server==================//
                    registerDevice();
                    connectActionListener.showConnectCloudDeviceUI();
                    // Only success removes the 180-second timeout. After a failed run it stays
                    // posted.
                    handler.removeCallbacks(espSmartConfigTimeOutRunnable);
                    handler.postDelayed(this::dismissProgressDialogAfterResult, 2000);
                } else {
                    // After a failure the state stays at WIFI, so a later Next press joins and
                    // runs esptouch again.
                    mProgressDialog.setMessage("Connect wifi fail");
                    handler.postDelayed(this::dismissProgressDialogAfterFailure, 2000);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up before the task
            // starts.
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage("Wifi is configuring, please wait for a moment...");
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Touching outside does not close the dialog; back cancels it, and the cancel
            // interrupts the task.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                //add the cancel event
                @Override
                public void onCancel(DialogInterface dialog) {
                    synchronized (mLock) {
                        Log.i(TAG, "progress dialog is canceled");
                        if (mEsptouchTask != null) {
                            mEsptouchTask.interrupt();
                        }
                    }
                }
            });
            //placeholder button that does nothing
            mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Waiting...",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            // getButton is used only after show, because the dialog's buttons exist once it is
            // shown. The button is then disabled and only labels the wait.
            mProgressDialog.show();
            //the button stays disabled while configuring
            mProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    /**
     * Does nothing until initUI has found the bar.
     */
    void updateProgressBar(boolean toVisible){
        if (progressBar == null) return;
        if (toVisible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Can be called from any thread while the fragment is attached; the change always runs on the
     * UI thread.
     */
    private void showProgressBar(final boolean toVisible) {
        getActivity().runOnUiThread(()->updateProgressBar(toVisible));
    }

    /**
     * Each case sets only the views it names, and the rest keep their earlier visibility. For
     * example, BATTERY shows content_battery but does not touch content_wifi_connect. WIFI_CONNECT
     * shows the nav bar and Next again and hides the error panel, which undoes what DONE_CONERROR
     * set, since Next there leads back to WIFI_CONNECT.
     */
    void refreshStateUI() {
        switch (curState) {
            case NAME:
                txtNavBar.setBackgroundResource(R.drawable.button_name);
                content_name.setVisibility(View.VISIBLE);
                content_password.setVisibility(View.GONE);
                content_wifi.setVisibility(View.GONE);
                content_wifi_skip.setVisibility(View.GONE);
                content_wifi_connect.setVisibility(View.GONE);
                break;

            case PASSWORD:
                txtNavBar.setBackgroundResource(R.drawable.button_password);
                content_name.setVisibility(View.GONE);
                content_password.setVisibility(View.VISIBLE);
                content_wifi.setVisibility(View.GONE);
                content_wifi_skip.setVisibility(View.GONE);
                content_wifi_connect.setVisibility(View.GONE);
                break;

            case WIFI:
                txtNavBar.setBackgroundResource(R.drawable.button_wifi);
                content_name.setVisibility(View.GONE);
                content_password.setVisibility(View.GONE);
                content_wifi.setVisibility(View.VISIBLE);
                content_wifi_skip.setVisibility(View.GONE);
                content_wifi_connect.setVisibility(View.GONE);
                txtNavBar.setVisibility(View.VISIBLE);
                content_setup_connection_error.setVisibility(View.GONE);
                btnNext.setVisibility(View.VISIBLE);
                btnNext.setBackgroundResource(R.drawable.button_next_green_width);
                break;

            case WIFI_SKIP:
                txtNavBar.setBackgroundResource(R.drawable.button_wifi);
                content_name.setVisibility(View.GONE);
                content_password.setVisibility(View.GONE);
                content_wifi.setVisibility(View.GONE);
                content_wifi_connect.setVisibility(View.GONE);
                content_wifi_skip.setVisibility(View.VISIBLE);
                navBarBlock = true;
                break;

            case WIFI_CONNECT:
                txtNavBar.setBackgroundResource(R.drawable.button_wifi);
                content_name.setVisibility(View.GONE);
                content_password.setVisibility(View.GONE);
                content_wifi.setVisibility(View.GONE);
                content_wifi_skip.setVisibility((View.GONE));
                content_wifi_connect.setVisibility(View.VISIBLE);
                btnNext.setBackgroundResource(R.drawable.button_continue_green_long);
                btnCancel.setVisibility(View.GONE);
                navBarBlock = true;
                txtDialogTitle.setText("Battery Tender Setup");
                txtNavBar.setVisibility(View.VISIBLE);
                content_setup_connection_error.setVisibility(View.GONE);
                btnNext.setVisibility(View.VISIBLE);
                break;

            case BATTERY:
                txtNavBar.setBackgroundResource(R.drawable.button_battery);
                content_wifi_skip.setVisibility(View.GONE);
                content_battery.setVisibility(View.VISIBLE);
                btnCancel.setBackgroundResource(R.drawable.button_later_green_width);
                btnNext.setBackgroundResource(R.drawable.button_continue_green_width);
                break;

            case DONE_FINISH:
                txtDialogTitle.setText("Battery Tender Setup\nComplete!");
                txtNavBar.setVisibility(View.GONE);
                content_wifi_connect.setVisibility(View.GONE);
                content_setup_complete.setVisibility(View.VISIBLE);
                content_setup_connection_error.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setBackgroundResource(R.drawable.button_finish_setup_green_long);
                btnNext.setVisibility(View.GONE);
                // With this cleared, onDestroyView skips closeConfigServer after a finished setup.
                isConfigConnected = false;
                break;

            case DONE_CONERROR:
                txtDialogTitle.setText("Connection Error");
                txtNavBar.setVisibility(View.GONE);
                content_wifi_connect.setVisibility(View.GONE);
                content_setup_complete.setVisibility(View.GONE);
                content_setup_connection_error.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.VISIBLE);
                btnNext.setBackgroundResource(R.drawable.button_checkagain_green_width);
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setBackgroundResource(R.drawable.button_cancel_green_width);
                break;
        }
    }

    /**
     * curState changes at once on the caller's thread, while the panels change later on the UI
     * thread. The fragment has to be attached when this is called.
     */
    private void setCurStateUI(setUpState state) {
        curState = state;
        getActivity().runOnUiThread(this::refreshStateUI);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // requestWindowFeature must run before the dialog gets content, which is why it comes
        // first here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sets a size of 350 by 600 pixels with a transparent background. The y offset then moves
        // the window 30 pixels from where its gravity places it.
        getDialog().getWindow().setLayout(350, 600);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.y += 30;
        window.setAttributes(wlp);

        view = inflater.inflate(R.layout.dialogfrag_device_setup, container, false);
        // Set before initUI so every listener built there can reach the fragment through itself.
        itself = this;
        initUI();

        tcpClient = new TcpClient() {
            @Override
            protected void dealReceive(final String recevieStr) {
                Log.i(TAG, "TCP Data Received: " + recevieStr);
                // A bare +OK, such as the answer to AT+SETAP, advances NAME to PASSWORD and
                // PASSWORD to WIFI. Replies of the +OK=... form are handled in the branch below.
                if (recevieStr.startsWith("+OK") && !recevieStr.startsWith("+OK=")) {
                    switch (curState) {
                        case NAME:
                            curState = setUpState.PASSWORD;
                            setCurStateUI(curState);
                            break;
                        case PASSWORD:
                            curState = setUpState.WIFI;
                            setCurStateUI(curState);
                            break;
                        // In the other states listed here a bare +OK changes nothing, and states
                        // not listed fall through as well.
                        case WIFI:
                            break;
                        case WIFI_SKIP:
                            break;
                        case BATTERY:
                            break;
                    }
                } else if (recevieStr.startsWith("+OK=")) {
                    // Only counts while still in WIFI, where it ends the wait and shows the
                    // WIFI_CONNECT panel.
                    if (recevieStr.startsWith("+OK=CONMQTT")) {
                        if(curState==setUpState.WIFI) {
                            showProgressBar(false);
                            curState = setUpState.WIFI_CONNECT;
                            setCurStateUI(curState);
                        }
                    } else if (recevieStr.startsWith("+OK=MAC")) {
                        // Takes the text after the first colon and splits it on commas. For
                        // "+OK=MAC:X1,charger", macClientID becomes X1 and deviceType becomes
                        // charger.
                        int colonAt = recevieStr.indexOf(':');
                        String trimmedString = recevieStr.substring(colonAt + 1);
                        String[] splitData = trimmedString.split(",");
                        if (splitData[0] != null) {
                            macClientID = splitData[0];
                        }
                        if (splitData[1] != null) {
                            deviceType = splitData[1];
                        }
                        // Stored so registerDevice can derive the device ID from it.
                        ConnectData.setConnectedClientID(macClientID);
                    } else if (recevieStr.startsWith("+OK=SUB")) {
                        // The device accepted the topic, so it is now told to enter smartconfig
                        // mode.
                        send(atCMD_SMARTCONFIG+"\r");
                    } else if (recevieStr.startsWith("+OK=SMARTCONFIG")) {
                        //enter smart config mode success, now can start wifi configure
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // This is the same join-and-wait sequence as later presses of Next
                                // in the WIFI step. isConnecting, checked and set at once, skips a
                                // new join while one is still being started or polled.
                                synchronized (itself) { if (isConnecting) return; isConnecting = true; }
                                //disconnected to wifi AP first
                                connectActionListener.goDisconnectAPServer();

                                wifiAdmin = new WifiAdmin(getActivity());
                                WifiConfiguration wifiConfig = wifiAdmin.IsExsits(selectedWifiSSID);
                                if (wifiConfig != null) {
                                    wifiAdmin.removeConfig(wifiConfig.networkId);
                                }
                                if (wifiAdmin.connectWifi(selectedWifiSSID, selectedWifiPwd, 3)) {
                                    // No new wifi timeout is posted here. The one posted 10000 ms
                                    // after AT+ADDSUB is still pending, unless it has already
                                    // fired, and the outcome below removes it.
                                    showProgressBar(true);
                                    new Thread(new Runnable() {
                                        private int time = TCP_Receive_WifiConnect_TIME_OUT;
                                        private Activity actvityContext;
                                        @Override
                                        public void run() {
                                            do {
                                                try {
                                                    Thread.sleep(1000);
                                                    time = time - 1000;
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                actvityContext = getActivity();
                                                if (actvityContext == null) return;
                                            } while (!isWifiConnect(actvityContext) && time > 0);  //wait until the selected wifi is joined

                                            // Checked again after the loop, because the loop also
                                            // ends when the 15000 ms budget runs out.
                                            if (isWifiConnect(actvityContext)) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                            /*when connected to the selected AP, send its credentials to the device via esptouch*/

                                                        EspWifiAdminSimple mWifi = new EspWifiAdminSimple(getActivity());
                                                        String selectedWifiBSSID = mWifi.getWifiConnectedBssid();
                                                        System.out.println("1selectedWifiBSSID:" + selectedWifiBSSID);
                                                        if (selectedWifiBSSID != null) {
                                                            esptouchTask = new EsptouchAsyncTask3();
                                                            esptouchTask.execute(selectedWifiSSID,
                                                                    selectedWifiBSSID,
                                                                    selectedWifiPwd,
                                                                    "NO", "1"); //should be interger
                                                        } else {
                                                            handler.sendMessage(handler.obtainMessage(100, "Please try again..."));
                                                            showProgressBar(false);
                                                            handler.removeCallbacks(espConWifiTimeOutRunnable);
                                                        }
                                                    }
                                                });
                                                // These run right after the UI runnable is posted;
                                                // the esptouch progress dialog takes over from the
                                                // bar.
                                                showProgressBar(false);
                                                handler.removeCallbacks(espConWifiTimeOutRunnable);
                                            } else {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        txtWifiNotMatch.setText(apConErrMsg);
                                                        txtWifiNotMatch.setVisibility(View.VISIBLE);
                                                        showProgressBar(false);
                                                        handler.removeCallbacks(espConWifiTimeOutRunnable);
                                                    }
                                                });
                                            }
                                            // Same counting as the join started from Next: a
                                            // fourth finished attempt resets it to 0.
                                            tryConncectTimes++;
                                            if (tryConncectTimes > MAX_RETRY_TIME) {
                                                tryConncectTimes = 0;
                                            }
                                            isConnecting = false;
                                        }
                                    }).start();
                                } else {
                                    isConnecting = false;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            txtWifiNotMatch.setText(apPwdErrMsg);
                                            txtWifiNotMatch.setVisibility(View.VISIBLE);
                                            showProgressBar(false);
                                            handler.removeCallbacks(espConWifiTimeOutRunnable);
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        // Any other +OK= reply is read as name, a middle field and password, the
                        // same layout AT+SETAP sends. For "+OK=Home,3,abc", equalPos is 3, so the
                        // name is "Home" and the password is "abc".
                        int equalPos = recevieStr.indexOf('=');
                        String[] receivedDatas = recevieStr.split(",");
                        String ssid = receivedDatas[0].substring(equalPos + 1);
                        String pwd = receivedDatas[2];
                        curAPSSID = ssid;
                        curAPPwd = pwd;
                        // The name field shows the device's current name with the cursor at its
                        // end, ready for editing.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                editTextName.setText(curAPSSID);
                                editTextName.setSelection(editTextName.getText().length());
                            }
                        });
                    }
                } else if(recevieStr.startsWith("+ERR")){
                    // Error replies are shown only in WIFI. Each of the four known tags shows its
                    // own text, hides the bar and cancels the wifi timeout; other tags are
                    // ignored.
                    if(curState == setUpState.WIFI)
                    {
                        if (recevieStr.startsWith("+ERR=APPWD")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtWifiNotMatch.setText(apPwdErrMsg);
                                    txtWifiNotMatch.setVisibility(View.VISIBLE);
                                    showProgressBar(false);
                                    handler.removeCallbacks(espConWifiTimeOutRunnable);
                                }
                            });
                        } else if (recevieStr.startsWith("+ERR=APCON")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtWifiNotMatch.setText(apConErrMsg);
                                    txtWifiNotMatch.setVisibility(View.VISIBLE);
                                    showProgressBar(false);
                                    handler.removeCallbacks(espConWifiTimeOutRunnable);
                                }
                            });
                        } else if (recevieStr.startsWith("+ERR=SERVERINFO")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtWifiNotMatch.setText(serverInfoErrMsg);
                                    txtWifiNotMatch.setVisibility(View.VISIBLE);
                                    showProgressBar(false);
                                    handler.removeCallbacks(espConWifiTimeOutRunnable);
                                }
                            });
                        } else if (recevieStr.startsWith("+ERR=SUBFULL")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    txtWifiNotMatch.setText(addSubFullErrMsg);
                                    txtWifiNotMatch.setVisibility(View.VISIBLE);
                                    showProgressBar(false);
                                    handler.removeCallbacks(espConWifiTimeOutRunnable);
                                }
                            });
                        }
                    }
                }
            }
        };

        // Set before the connect thread starts, so the first bare +OK reply moves NAME to
        // PASSWORD.
        curState = setUpState.NAME;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both queries share one connection. Their replies fill the name field and
                // macClientID before the user presses Next.
                connectConfigServerListener.onBeforeConnectConfigServer();
                String deviceIP = AndroidUtils.intToHostIp(AndroidUtils.getWifiIP(getActivity()));
                isConfigConnected = tcpClient.connect(deviceIP, 5000);

                if (isConfigConnected) {
                    tcpClient.sendData(atCMD_GetAP + "\r");
                    tcpClient.sendData(atCMD_GetMAC + "\r");
                }
            }
        }).start();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Closes only when the last connect worked and DONE_FINISH has not already cleared the
        // flag.
        if(isConfigConnected) {
            closeConfigServer();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
