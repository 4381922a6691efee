/*
 * Hosts the app's single screen: five bottom-bar buttons switch among five fragments that share
 * one container, and each show method hides the others. The activity binds to and starts
 * MQTTService. It routes charger readings from the service's listener callbacks into ConnectData
 * and the charge and status fragments. MQTTReceiver handles the service's connection broadcasts by
 * closing progress dialogs, cancelling the connect timeout and switching between connected and
 * disconnected UI. Connect requests come from ConnectFragment's listener and reach the service in
 * LAN or WAN mode. The saved device list is read at creation, registered with the cloud API, and
 * written back to SharedPreferences.
 */
package com.ellarex.ellarex2.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellarex.ellarex2.ChargeFragment;
import com.ellarex.ellarex2.ConnectData;
import com.ellarex.ellarex2.ConnectFragment;
import com.ellarex.ellarex2.DeviceInfo;
import com.ellarex.ellarex2.DeviceInfo.DeviceType;
import com.ellarex.ellarex2.HomeFragment;
import com.ellarex.ellarex2.MQTTService;
import com.ellarex.ellarex2.MQTTService.BatteryTestResult;
import com.ellarex.ellarex2.MQTTService.BatteryType;
import com.ellarex.ellarex2.MQTTService.ChargerExceptionStatus;
import com.ellarex.ellarex2.MQTTService.ChargerStatus;
import com.ellarex.ellarex2.MQTTService.ChargerWorkingStatus;
import com.ellarex.ellarex2.MQTTService.OnChargerSettingListener;
import com.ellarex.ellarex2.MQTTService.OnChargerStatusListener;
import com.ellarex.ellarex2.MyApplication;
import com.ellarex.ellarex2.MyHandler;
import com.ellarex.ellarex2.R;
import com.ellarex.ellarex2.SettingFragment;
import com.ellarex.ellarex2.api.ApiConfiguration;
import com.ellarex.ellarex2.constant;
import com.ellarex.ellarex2.fragment.StatusFragment;
import com.ellarex.ellarex2.model.DeviceRequest;
import com.ellarex.ellarex2.model.User;
import com.ellarex.ellarex2.util.IdentifierUtils;
import com.wilinktech.utils.AndroidUtils;
import com.wilinktech.utils.WifiAdmin;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends Activity {
	public static final String TAG = "NFA_WIFI_LAN_HOME";
	/**
	 * Request code used when enableWifi opens the system Wi-Fi settings screen.
	 */
	public static final int REQUEST_ENABLE_WIFI = 2;

	private View contentView;
	private HomeFragment homeFragment;
	private ConnectFragment connectFragment;
	StatusFragment statusFragment;
	private SettingFragment settingFragment;

	private Button btnHome;
	private Button btnConnect;
	private Button btnStatus;
	private Button btnCharge;
	private Button btnSettings;

	private WifiAdmin wifiAdmin;

	/**
	 * Set true by a SERVER_CONNECTED broadcast and cleared when the user declines to reconnect;
	 * together with isUncaughtDisconnect it decides whether onResume offers a reconnect outside
	 * LAN mode.
	 */
	private boolean preConnected = false;
	/**
	 * True only after a SERVER_UNCAUGHT_DISCONNECT broadcast; SERVER_CONNECTED, SERVER_UNCONNECTED
	 * and SERVER_DISCONNECT reset it to false.
	 */
	private boolean isUncaughtDisconnect = false;
	private long exitTime = 0;
	/***
	 * Handle progress dialog when connect timeout;
	 */
	Runnable conTimeOutRunnable = new Runnable() {
		// The same instance is posted by both connect methods and removed by MQTTReceiver, so
		// removeCallbacks finds it by identity and a finished attempt cannot time out later.
		@Override
		public void run() {
			// Fires 15 s (LAN) or 30 s (cloud) after a connect attempt if no connected or failure
			// broadcast has removed it. It closes whichever progress dialog is open, aborts the
			// attempt and shows message 100.
			closeConnectChargerProcessDialog();
			// Both dialogs are closed because either connect path may have opened one; each close
			// method ignores a dialog that is null or already hidden.
			closeConnectServerProcessDialog();
			mqttService.cancelConnect();
			handler.sendMessage(handler.obtainMessage(100, "Connect Failed"));
		}
	};

	/**
	 * Set in onPause and read in onResume to tell a return from the background apart from the
	 * first resume; onResume clears it again.
	 */
	private boolean isPaused = false;
	/**
	 * Set by ALREADY_CONNECTED and SERVER_CONNECTED, cleared by the disconnect broadcasts and by
	 * onClose; onResume considers a reconnect only while it is false.
	 */
	private boolean isConnected;
	/**
	 * Keeps popupReconnectDialog from stacking a second prompt while one is showing; either button
	 * of the prompt clears it.
	 */
	private boolean reconnectBlock = false;
	private boolean isSwitchOn;

	/***
	 * Main Service MQTT Server deal all connect message in this service.
	 */
	MQTTService mqttService;
	/**
	 * Kept in a field so onDestroy unbinds the same connection that onCreate bound.
	 */
	private ServiceConnection mqttConn;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it receives the service's
	 * connection-state broadcasts.
	 */
	private MQTTReceiver mqttReceiver;
	/**
	 * One intent is used to bind, start and stop, so all three calls target the same service.
	 */
	private Intent mqttIntent;

	/**
	 * SSID recorded on SERVER_CONNECTED; after an uncaught disconnect in LAN mode, the reconnect
	 * prompt appears only if the phone is still on this network.
	 */
	private String preConnectSSID;
	/**
	 * Carries the connect timeout runnable and messages whose what is 100 and whose obj is a text.
	 */
	MyHandler handler;

	/***
	 * Progress dialogs shown while connecting to the charger or the server.
	 * 
	 */
	private ProgressDialog conChargerProcessDialog;
	private ProgressDialog conServerProcessDialog;

	private String regId;

	/**
	 * The service's listener callbacks call this fragment directly; initFragment creates it before
	 * the service is bound.
	 */
	ChargeFragment chargeFragment;

	/**
	 * Order matters here. The fragments are created before the service is bound, so the listener
	 * callbacks find chargeFragment and statusFragment set. The receiver is registered before the
	 * service is bound and started. The handler is created before onCreate returns, so it exists
	 * by the time the main thread can deliver a broadcast or the binding callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragments saved by an earlier instance are not restored; initFragment makes them anew.
		super.onCreate(null);
		setContentView(R.layout.activity_main);

		contentView = findViewById(R.id.contentView);
		btnConnect = (Button) findViewById(R.id.btn_connect);
		btnStatus = (Button) findViewById(R.id.btn_status);
		btnCharge = (Button) findViewById(R.id.btn_charge);
		btnSettings = (Button) findViewById(R.id.btn_settings);
		btnHome = (Button) findViewById(R.id.btn_home);

		// On recreation the device list is not reloaded.
		if (savedInstanceState == null) {
			// A malformed stored entry throws out of loadAppData. Entries added before it stay in
			// the list, but cloud registration is skipped because it runs after the parse loop.
			try {
				loadAppData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		initFragment();

		/***
		 * Bind the mqtt service and register its listeners.
		 */
		mqttConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// mqttService stays null until this callback runs. Code reached before binding
				// completes must not use it; onResume and onDestroy check for this.
				mqttService = ((MQTTService.MQTTBinder) service).getService();

				// set listener of mqtt service for charger invoke to deal
				// message when receive message from server.
				mqttService.SetOnChargerSettingListener(new OnChargerSettingListener() {

					@Override
					public void OnSettingLowNoiseResponse(boolean result) {
					}

					@Override
					public void OnSettingCurrentResponse(int result) {
						closeSendDataProcessDialog();
					}

					@Override
					public void OnSettingBatteryTypeResponse(BatteryType result) {
						closeSendDataProcessDialog();
					}

					@Override
					public void OnSettingONResponse(boolean result) {
						closeSendDataProcessDialog();
					}

					@Override
					public void OnQuantityTestResult(int result) {
					}

					@Override
					public void OnBatteryTestResult(BatteryTestResult result) {
					}

					@Override
					public void OnSettingChargeTimeResponse(int result, int chargeTime) {
					}

					// The charge fragment is told of success only when type is 0; any other value
					// only closes the dialog.
					@Override
					public void onSettingWorkingTypeResponse(int type) {
						if (type == 0) {
							chargeFragment.settingWorkingTypeOK();
						}
						closeSendDataProcessDialog();
					}
				});

				// Monitor voltage readings go to the static onMonitorVoltage, which keeps them
				// only while a monitor is the connected device.
				mqttService.SetOnMonitorStatusListenr(new MQTTService.OnMonitorStatusListener() {
					@Override
					public void OnMonitorStatus(float v) {
						onMonitorVoltage(v);
					}
				});

				/***
				 * Notify the processor when charger status parameters are changed.
				 * 
				 */
				mqttService.SetOnChargerStatusListener(new OnChargerStatusListener() {

					@Override
					public void OnChargerRemainingChargeTime(int time) {
					}

					@Override
					public void OnChargerLowNoise(boolean isLowNoise) {
					}

					// Writes into the shared connected-status record; unlike the percent callback,
					// this does not set updated or refresh the view.
					@Override
					public void OnChargerChargeQuantity(float quantity) {
						ConnectData.getConnectedStatus().charged = quantity;
					}

					@Override
					public void OnChargerSettingCurrent(String current) {
						chargeFragment.setDefaultBatterySpeed(current);
					}

					// One reading feeds both the charge fragment's setBoostVoltage and the shared
					// status record.
					@Override
					public void OnChargerVoltage(float voltage) {
						chargeFragment.setBoostVoltage(voltage);
						ConnectData.getConnectedStatus().voltage = voltage;
					}

					@Override
					public void OnChargerChargePercent(int percent) {
						// refresh the status view while the battery charges.
						ConnectData.getConnectedStatus().soc = percent;
						// The field writes happen on the callback's own thread; only the fragment
						// refresh is posted to the UI thread, so the values are in place before it
						// runs.
						ConnectData.getConnectedStatus().updated = true;

						runOnUiThread(() ->{
							statusFragment.updateUI();
						});
					}

					// Within this activity the status view is refreshed only from the percent
					// callback, so a current change alone shows up with the next percent update.
					@Override
					public void OnChargerCurrent(float current) {
						ConnectData.getConnectedStatus().updated = true;
						ConnectData.getConnectedStatus().current = current;
					}

					@Override
					public void OnChargerStatu(ChargerStatus status) {
						chargeFragment.setDefaultChargeStatu(status);
					}

					@Override
					public void OnChargerType(String type) {
						chargeFragment.setChargerType(type);
					}

					@Override
					public void OnChargerBatteryType(BatteryType batteryType) {
						String sBatteryType = new String();
						switch (batteryType) {
						case UNKNOW:
							sBatteryType += "Unknow Type";
							break;
						case LITHIUM:
							sBatteryType += "LITHIUM";
							break;
						case AGM:
							sBatteryType += "AGM";
							break;
						case CALCIUM:
							sBatteryType += "CALCIUM";
							break;
						case FLOODED:
							sBatteryType += "FLOODED";
							break;
						case GEL:
							sBatteryType += "GEL";
							break;
						case STANDARD:
							sBatteryType += "STANDARD";
							break;
						}
						// The enum value, not the text built above, is stored in the shared status
						// and passed to the charge fragment.
						ConnectData.getConnectedStatus().batteryType = batteryType;
						chargeFragment.setDefaultBatteryType(batteryType);
					}

					@Override
					public void OnChargerBoostCoolDownTime(int time) {
						chargeFragment.setBoostCoolDown(time);
					}

					@Override
					public void OnChargerBoostCountDownTime(int time) {
						chargeFragment.setBoostCountDown(time);
					}

					@Override
					public void OnChargerEngineCoolDownTime(int time) {
						chargeFragment.setEngineCoolDown(time);
					}

					@Override
					public void OnChargerEngineCountDownTime(int time) {
						chargeFragment.setEngineStartCountDown(time);
					}

					@Override
					public void OnChargeExceptionStatus(ChargerExceptionStatus execptionStatus) {

					}
				});
				return;
			}
		};

		// Registered before the service is bound and started, so broadcasts the service sends once
		// it runs already reach this receiver.
		mqttReceiver = new MQTTReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MQTTService.RECEIVE_ACTION);
		registerReceiver(mqttReceiver, intentFilter);

		// setPackage makes the action-based intent explicit, which bindService requires on current
		// Android releases.
		mqttIntent = new Intent(MQTTService.MSG_ACTION).setPackage(getPackageName());
		// Binding delivers the binder to mqttConn. Starting the service as well keeps it running
		// apart from the binding until onDestroy stops it.
		bindService(mqttIntent, mqttConn, BIND_AUTO_CREATE);
		startService(mqttIntent);

		// Bound-service callbacks and broadcasts arrive later on the main thread, so the handler
		// exists before any connect path can post to it.
		handler = new MyHandler(this);

		// The screen starts in the disconnected state with status and charge disabled;
		// showHomeView runs last, so the home button ends up highlighted.
		isSwitchOn = true;
		isConnected = false;
		setDisconnectedUI();
		showHomeView(null);

		// The title bar is sized from the connect button's width once layout has measured it.
		fitButton(btnConnect);
		AndroidUtils.setAutoHideInputMethod(this, findViewById(R.id.rootview));
		enableWifi();
	}

	/**
	 * Runs once, at the first pre-draw, after the button has been measured. The nav title row gets
	 * a height equal to the button's width, and the background container gets that width plus 25
	 * dp converted to pixels. For example, a 180 px wide button gives a 180 px row and a
	 * background of 180 px plus the pixel value of 25 dp.
	 */
	private void fitButton(View view) {
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Removed first so the sizing runs only once and the layout changes it causes do
				// not trigger it again.
				view.getViewTreeObserver().removeOnPreDrawListener(this);

				view.getMeasuredHeight();
				int finalwidth = view.getMeasuredWidth();
				LinearLayout ll = (LinearLayout) findViewById(R.id.navTitleView);
				RelativeLayout rl = (RelativeLayout) findViewById(R.id.navTitleViewBg);
				ViewGroup.LayoutParams llParams = ll.getLayoutParams();
				llParams.height = finalwidth;
				ll.setLayoutParams(llParams);

				ViewGroup.LayoutParams rlParams = rl.getLayoutParams();
				rlParams.height = finalwidth + AndroidUtils.dip2px(MainActivity.this, 25);
				rl.setLayoutParams(rlParams);
				// Returning true lets the current frame draw.
				return true;
			}
		});
	}

	final void closeSendDataProcessDialog() {
	}

	/**
	 * Both close methods do nothing when the dialog was never created or is not showing, so the
	 * timeout and every broadcast branch can call them without checks.
	 */
	private void closeConnectChargerProcessDialog() {
		if (conChargerProcessDialog != null && conChargerProcessDialog.isShowing()) {
			conChargerProcessDialog.dismiss();
		}
	}

	private void closeConnectServerProcessDialog() {
		if (conServerProcessDialog != null && conServerProcessDialog.isShowing()) {
			conServerProcessDialog.dismiss();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void fitVirtualButtonBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	/***
	 * Load App data from local file to initialize before connect device.
	 * 
	 * @throws Exception
	 */
	private void loadAppData() throws Exception {
		// The stored list is comma-separated entries of "clientId:name:TYPE", the name URI-encoded
		// so that a colon or comma in it stays part of it. A MONITOR entry may add ":BATTERYTYPE".
		// "default" means nothing has been saved yet.
		SharedPreferences userInfo = getSharedPreferences("ellarex_app_data_", MODE_PRIVATE);
		String devices = userInfo.getString("device_list", "default");
		if (devices.compareTo("default") == 0) {
			return;
		}
		String[] list = devices.split(",");
		for (String s : list) {
			String[] field = s.split(":");
			// An entry with an empty clientId, name or type is skipped rather than rejected.
			if (field[0].isEmpty() || field[1].isEmpty() || field[2].isEmpty()) {
				continue;
			}
			// For the entry "abc123:My%20Charger:CHARGER", this maps key abc123 to a charger named
			// "My Charger".
			if (field[2].equals("CHARGER")) {
				ConnectData.getConnectDeviceList().put(field[0], new DeviceInfo(Uri.decode(field[1]), DeviceType.CHARGER));
			} else if (field[2].equals("MONITOR")) {
				DeviceInfo mdi = new DeviceInfo(Uri.decode(field[1]), DeviceType.MONITOR);
				// The optional fourth field must be the exact name of a BatteryType constant,
				// because valueOf throws on anything else and that ends the load at this entry.
				if(field.length > 3 && field[3] != null && !field[3].equals("")){
					mdi.setBattteryType(BatteryType.valueOf(field[3]));
				}
				ConnectData.getConnectDeviceList().put(field[0], mdi);
			} else {
				// Any other type aborts the whole load: onCreate catches and prints it, and later
				// entries are not read.
				throw (new Exception("Error device type"));
			}
		}
		// The second pass registers each loaded device with the user's cloud account, skipping
		// entries with an empty key, empty name or no type.
		if (!ConnectData.getConnectDeviceList().isEmpty()) {
			for (Map.Entry<String, DeviceInfo> entry : ConnectData.getConnectDeviceList().entrySet()) {
				if (entry.getKey().equals("") || entry.getValue().getDeviceName().equals("")
						|| entry.getValue().getDeviceType() == null) {
					continue;
				}
				/**
				 * register cloud device.
				 */
				final long id = IdentifierUtils.longForIdentifier(entry.getKey());
				DeviceRequest apiDevice = new DeviceRequest();

				// getUser() must return a user here, or the loop throws and onCreate's catch ends
				// the loading.
				apiDevice.token = MyApplication.getApplicationState().getUser().token;
				apiDevice.deviceId = id;
				apiDevice.name = entry.getValue().getDeviceName();

				if (entry.getValue().getDeviceType() == DeviceType.CHARGER) {
					// enqueue sends the request asynchronously, so loadAppData returns before any
					// reply; Retrofit delivers the callbacks on the Android main thread.
					ApiConfiguration.getConfiguredChargerApi().addCharger(apiDevice).enqueue(new Callback<User>() {
						@Override
						public void onFailure(Call<User> call, Throwable throwable) {
							Log.i(TAG, "onFailure: " + throwable.getCause());
						}

						@Override
						public void onResponse(Call<User> call, Response<User> response) {
							if (response.isSuccessful()) {
								// On success the returned user record is merged in, the device is
								// dropped from the local list and the shorter list is saved. A
								// device therefore leaves the list after one successful
								// registration, while a failed one stays for the next start.
								MyApplication.getApplicationState().getUser().update(response.body());

								ConnectData.getConnectDeviceList().remove(entry.getKey());
								saveAppData();
							} else {
								Log.i(TAG, "Error::Response Message: " + response.message());
								Log.i(TAG, "Code:" + response.code());
							}
						}
					});
				} else {
					// Every device that is not a charger goes to the monitor endpoint; success and
					// failure are handled as in the charger branch.
					ApiConfiguration.getConfiguredMonitorApi().addMonitor(apiDevice).enqueue(new Callback<User>() {
						@Override
						public void onFailure(Call<User> call, Throwable throwable) {
							Log.i(TAG, "onFailure: " + throwable.getCause());
						}

						@Override
						public void onResponse(Call<User> call, Response<User> response) {
							if (response.isSuccessful()) {
								MyApplication.getApplicationState().getUser().update(response.body());

								ConnectData.getConnectDeviceList().remove(entry.getKey());
								saveAppData();
							} else {
								Log.i(TAG, "Error::Response Message: " + response.message());
								Log.i(TAG, "Code:" + response.code());
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Each call builds a new dialog and overwrites the field. It is not cancelable, so the user
	 * cannot dismiss it; the timeout, a broadcast or onDestroy closes it.
	 */
	void popUpConnectChargerProcessDialog() {
		conChargerProcessDialog = new ProgressDialog(this);
		conChargerProcessDialog.setMessage("Connecting Charger, Please wait...");
		conChargerProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		conChargerProcessDialog.show();
		conChargerProcessDialog.setCancelable(false);
	}

	/**
	 * Works like the charger dialog, but is used for cloud connects.
	 */
	private void popUpConnectServerProcessDialog() {
		conServerProcessDialog = new ProgressDialog(this);
		conServerProcessDialog.setMessage("Connecting Server, Please wait...");
		conServerProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		conServerProcessDialog.show();
		conServerProcessDialog.setCancelable(false);
	}

	/**
	 * Does nothing while reconnectBlock is set, so only one reconnect prompt is shown at a time;
	 * the flag is set after show() and cleared by either button.
	 */
	private void popupReconnectDialog() {
		if (!reconnectBlock) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Disconnect with uncaught reason, Do you need to reconnect?")
					.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Warning").setCancelable(false)
					.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							reconnectBlock = false;
							// When the net mode is anything other than 12, reconnect runs only if
							// the connected clientId is still a key of the saved device list; with
							// mode 12 it reconnects unconditionally.
							if (mqttService.getNetMode() != 12) {
								for (Map.Entry<String, DeviceInfo> entry : ConnectData.getConnectDeviceList()
										.entrySet()) {
									if (entry.getKey().equals(ConnectData.getConnectedClientID())) {
										mqttService.reconnect();
										break;
									}
								}
							} else {
								mqttService.reconnect();
							}
						}
					}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							reconnectBlock = false;
							// Declining clears preConnected, so onResume stops offering to
							// reconnect until the next successful connect.
							preConnected = false;
						}
					});
			;
			builder.create().show();
			reconnectBlock = true;
		}
	}

	/**
	 * Rebuilds the whole stored list from ConnectData and saves it with commit(), which writes
	 * synchronously, so the data is stored before onDestroy or the process kill in enableWifi goes
	 * on. A charger abc123 named "My Charger" and an AGM monitor m1 named "Van" are stored as
	 * "abc123:My%20Charger:CHARGER,m1:Van:MONITOR:AGM", in the map's iteration order.
	 */
	private void saveAppData() {
		SharedPreferences userInfo = getSharedPreferences("ellarex_app_data_", MODE_PRIVATE);
		String devices = "";
		for (Map.Entry<String, DeviceInfo> entry : ConnectData.getConnectDeviceList().entrySet()) {
			// A comma goes only between entries; after the first entry, an entry with a null key
			// is left out.
			if (devices.compareTo("") != 0) {
				if (entry.getKey() != null) {
					devices += ",";
				} else {
					continue;
				}
			}
			devices += entry.getKey();
			devices += ":";
			// Encoding keeps a colon or comma in the name from breaking the splits in loadAppData.
			devices += Uri.encode(entry.getValue().getDeviceName());
			devices += ":";
			switch (entry.getValue().getDeviceType()) {
			case CHARGER:
				devices += "CHARGER";
				break;
			case MONITOR:
				devices += "MONITOR";
				devices += ":";
				// Monitors always get the fourth field, so a monitor's battery type must be set
				// before saving, or name() is called on null.
				devices += entry.getValue().getBattteryType().name();
				break;
			}
		}
		userInfo.edit().putString("device_list", devices).commit();
	}

	/**
	 * Only status and charge are toggled; home, connect and settings stay usable while
	 * disconnected.
	 */
	private void setButtonStatus(boolean sw) {
		if (sw) {
			btnStatus.setEnabled(true);
			btnCharge.setEnabled(true);
		} else {
			btnStatus.setEnabled(false);
			btnCharge.setEnabled(false);
		}
	}

	/**
	 * Static because it touches only ConnectData. Readings are dropped unless a monitor is
	 * connected, so a charger's voltage, set by its own callback, is not overwritten.
	 */
	static void onMonitorVoltage(float v) {
		if (ConnectData.getConnectedType() == DeviceType.MONITOR) {
			ConnectData.getConnectedStatus().voltage = v;
		}
	}

	/**
	 * Uses the Wi-Fi interface IP, as dotted text from AndroidUtils, as the broker address in LAN
	 * mode. The connect call starts first; the dialog and the 15 s timeout follow on the UI
	 * thread.
	 */
	public void connectAPServer() {
		String mIP = AndroidUtils.intToHostIp(AndroidUtils.getWifiIP(this));
		mqttService.connect(mIP, MQTTService.LAN_MODE);
		runOnUiThread(() -> {
			popUpConnectChargerProcessDialog();
			handler.postDelayed(conTimeOutRunnable, 15000L);
		});
	}

	/**
	 * Connects in WAN mode to the fixed server address, then names the target clientId. The
	 * timeout is 30 s, twice the LAN one.
	 */
	public void connectCloudServer(String clientId) {
		mqttService.connect(constant.SERVER_ADDRESS, MQTTService.WAN_MODE);
		mqttService.setTargetClientID(clientId);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				popUpConnectServerProcessDialog();
				handler.postDelayed(conTimeOutRunnable, 30000L);
			}
		});
	}

	public void disconnectAPServer() {
		mqttService.Disconnect();
	}

	/**
	 * Returns at once if Wi-Fi is on. Otherwise YES opens the system Wi-Fi settings, and NO saves
	 * the device list, disconnects the service and kills the process. Each call replaces
	 * wifiAdmin, which MQTTReceiver later uses to read the SSID.
	 */
	public void enableWifi() {
		wifiAdmin = new WifiAdmin(this);
		if(wifiAdmin.isEnabled()){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("This application needs the Wifi. Do you want turn on?")
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("Warning").setCancelable(false)
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivityForResult(wifiSettingsIntent, REQUEST_ENABLE_WIFI);
					}
				}).setNegativeButton("NO", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveAppData();
						mqttService.Disconnect();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});
		;
		builder.create().show();
	}

	/**
	 * Creates the five fragments with their listeners and adds them to the one container in a
	 * single transaction, leaving only home visible. The listeners call mqttService without a null
	 * check, so they require the binding to have completed.
	 */
	public void initFragment() {
		connectFragment = new ConnectFragment();
		// ConnectFragment gets a direct reference back to this activity in addition to its
		// listener.
		connectFragment.parent = this;
		connectFragment.setSubConnectListener(new ConnectFragment.subConnectListener() {
			@Override
			public void onConnectAP() {
				connectAPServer();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showConnectView(null);
					}
				});
			}

			@Override
			public boolean goCheckAPServer(boolean sendBroadcast) {
				return mqttService.checkAPServer(sendBroadcast);
			}

			@Override
			public void goDisconnectApServer() {
				disconnectAPServer();
			}

			@Override
			public void OnBackBtnPressed() {
			}

			@Override
			public void onClickStatus() {
				showStatusView(null);
			}

			@Override
			public void onClickCharge() {
				showChargeView(null);
				chargeFragment.setConnectedName();
			}

			@Override
			public void onClickSetting() {
				return;
			}

			@Override
			public void onClickDisconnect() {
				mqttService.Disconnect();

			}

			@Override
			public void saveDeviceData() {
				saveAppData();
			}
		});

		chargeFragment = new ChargeFragment();
		chargeFragment.setSubChargeListener(new ChargeFragment.subChargeListener() {

			@Override
			public boolean onPressStartChargeButton() {// set work status
				// Every work command goes through setChargerWorkType with a working status, an
				// on/off flag and a third argument; only the two boost commands pass 180, and the
				// rest pass 0.
				mqttService.setChargerWorkType(ChargerWorkingStatus.CHARGE, true, 0);
				return true;
			}

			@Override
			public boolean onPressStopChargeButton() {// set work status
				mqttService.setChargerWorkType(ChargerWorkingStatus.CHARGE, false, 0);
				return true;
			}

			@Override
			public boolean onBatTypeRadioGroupChecked(BatteryType battype) {
				// deal with battery type
				mqttService.setChargerBatteryType(battype);
				return true;
			}

			@Override
			public boolean onModeRadioGroupChecked(int mode) {
				// deal with charge type
				mqttService.setChargerCurrent(mode);
				return true;
			}

			@Override
			public boolean onPressStartBoostButton() {
				mqttService.setChargerWorkType(ChargerWorkingStatus.BOOST, true, 180);
				return true;
			}

			@Override
			public boolean onPressStopBoostButton() {
				mqttService.setChargerWorkType(ChargerWorkingStatus.BOOST, false, 180);
				return true;
			}

			@Override
			public boolean onPressStarEngineButton() {
				mqttService.setChargerWorkType(ChargerWorkingStatus.ENGINE_START, true, 0);
				return true;
			}

			@Override
			public boolean onPressStopEngineButton() {
				mqttService.setChargerWorkType(ChargerWorkingStatus.ENGINE_START, false, 0);
				return true;
			}

			@Override
			public boolean onPressStartMemButton() {
				mqttService.setChargerWorkType(ChargerWorkingStatus.POWER_SUPPLY, true, 0);
				return true;
			}

			@Override
			public boolean onPressStopMemButton() {
				mqttService.setChargerWorkType(ChargerWorkingStatus.POWER_SUPPLY, false, 0);
				return true;
			}

			// In WAN mode this disconnects the cloud session. In LAN mode it does not disconnect;
			// it shows the LAN selection and returns to the connect view.
			@Override
			public void onClickDisconnect() {
				if (mqttService.getNetMode() == MQTTService.WAN_MODE)
					mqttService.Disconnect();
				else {
					connectFragment.showLanSelect();
					showConnectView(null);
				}
			}
		});

		statusFragment = new StatusFragment();
		settingFragment = new SettingFragment();
		homeFragment = new HomeFragment();
		homeFragment.setSubHomeListener(new HomeFragment.subHomeListener() {
			@Override
			public void onConnectBtnClick() {
				showConnectView(null);
			}
		});

		// Each fragment is added by tag, and all but home are hidden in the same transaction, so
		// the first frame shows home only.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.contentView, homeFragment, "homeFragment");
		fragmentTransaction.add(R.id.contentView, chargeFragment, "chargeFragment");
		fragmentTransaction.add(R.id.contentView, statusFragment, "statusFragment");
		fragmentTransaction.add(R.id.contentView, connectFragment, "connectFragment");
		fragmentTransaction.add(R.id.contentView, settingFragment, "settingFragment");

		fragmentTransaction.attach(chargeFragment);
		fragmentTransaction.hide(chargeFragment);

		fragmentTransaction.attach(statusFragment);
		fragmentTransaction.hide(statusFragment);

		fragmentTransaction.attach(connectFragment);
		fragmentTransaction.hide(connectFragment);

		fragmentTransaction.attach(settingFragment);
		fragmentTransaction.hide(settingFragment);

		fragmentTransaction.attach(homeFragment);
		// commit schedules the transaction on the main thread instead of applying it at once.
		fragmentTransaction.commit();

	}

	/**
	 * Disconnects and clears isConnected right away instead of waiting for the disconnect
	 * broadcast.
	 */
	public void onClose() {
		Log.d(TAG, "onClose");
		mqttService.Disconnect();
		isConnected = false;
	}

	@Override
	protected void onDestroy() {

		// The service, once bound, is disconnected before it is stopped and unbound. Open dialogs
		// are dismissed so they do not outlive the window.
		if (mqttService != null)
			mqttService.Disconnect();
		if(conServerProcessDialog != null){
			conServerProcessDialog.dismiss();
		}
		if(conChargerProcessDialog != null) {
			conChargerProcessDialog.dismiss();
		}
		// Stop, unbind and unregister pair with the start, bind and register in onCreate. The
		// device list is saved last, so storage reflects any devices removed after cloud
		// registration during this session.
		stopService(mqttIntent);
		unbindService(mqttConn);
		unregisterReceiver(mqttReceiver);
		saveAppData();
		super.onDestroy();
	}

	// isPaused is used to check in onResume
	@Override
	protected void onPause() {
		isPaused = true;
		super.onPause();
	}

	/**
	 * Acts only after a pause, with the service bound and nothing connected. In LAN mode it does
	 * nothing more; in other modes it offers the reconnect prompt if a connection had succeeded
	 * and the last loss was uncaught. For example, after a WAN connect, a lost link and a return
	 * from the background, both flags are true and the prompt appears unless one is already
	 * showing.
	 */
	@Override
	protected void onResume() {
		if (mqttService != null && !isConnected) {
			if (isPaused) {
				if (mqttService.getNetMode() == MQTTService.LAN_MODE) {
					isPaused = false;
				} else if (preConnected && isUncaughtDisconnect) {
					popupReconnectDialog();
				}
			}
		}
		isPaused = false;
		super.onResume();
	}

	/**
	 * Posted to the UI thread because broadcast and service paths call it. Chargers enable status
	 * and charge; monitors enable status only.
	 */
	public void setConnectedUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DeviceType type = ConnectData.getConnectedType();
				switch (type) {
				case CHARGER:
					setButtonStatus(true);
					break;
				case MONITOR:
					btnStatus.setEnabled(true);
					btnCharge.setEnabled(false);
					break;
				}
				connectFragment.setConnectedUI(mqttService.getNetMode());
				connectFragment.setConnectedName();
				chargeFragment.setConnectedName();
				// The battery type comes from the saved entry for the connected clientId; if that
				// lookup throws, for example because the id has no entry and di is null, AGM is
				// used.
				DeviceInfo di;
				BatteryType bt;
				try {
					di = ConnectData.getConnectDeviceList().get(ConnectData.getConnectedClientID());
					bt = di.getBattteryType();
				}catch(Exception e){
					e.printStackTrace();
					bt = BatteryType.AGM;
				}
				statusFragment.setDeviceUI(type, bt);
				return;
			}
		});
	}

	/**
	 * Disables status and charge and returns to the connect view.
	 */
	public void setDisconnectedUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setButtonStatus(false);
				showConnectView(null);
				// An exception from the connect fragment is caught so the rest of the
				// disconnected UI still applies.
				try {
					connectFragment.setDisconnectedUI();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// switch to charge view
	public void showChargeView(View v) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// Returns without switching while any fragment field is null.
		if (homeFragment == null || chargeFragment == null || statusFragment == null || settingFragment == null
				|| connectFragment == null) {
			return;
		}
		// Each show method hides whichever other fragments are visible and shows its own only if
		// it is hidden. It then highlights its button with the _enable background and resets the
		// other four.
		if (homeFragment.isVisible()) {
			fragmentTransaction.hide(homeFragment);
		}
		if (connectFragment.isVisible()) {
			fragmentTransaction.hide(connectFragment);
		}
		if (statusFragment.isVisible()) {
			fragmentTransaction.hide(statusFragment);
		}
		if (settingFragment.isVisible()) {
			fragmentTransaction.hide(settingFragment);
		}
		if (chargeFragment.isHidden()) {
			fragmentTransaction.show(chargeFragment);
		}
		// commitAllowingStateLoss lets the switch run even after the activity state has been
		// saved, as when a broadcast arrives while stopped; onCreate rebuilds the fragments
		// anyway, so losing that state does no harm.
		fragmentTransaction.commitAllowingStateLoss();
		btnHome.setBackgroundResource(R.drawable.button_home);
		btnConnect.setBackgroundResource(R.drawable.button_connect);
		btnStatus.setBackgroundResource(R.drawable.button_status);
		btnCharge.setBackgroundResource(R.drawable.button_charge_enable);
		btnSettings.setBackgroundResource(R.drawable.button_settings);
	}

	// switch to connect view
	public void showConnectView(View v) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		if (homeFragment == null || chargeFragment == null || statusFragment == null || settingFragment == null
				|| connectFragment == null) {
			return;
		}
		if (homeFragment.isVisible()) {
			fragmentTransaction.hide(homeFragment);
		}
		if (chargeFragment.isVisible()) {
			fragmentTransaction.hide(chargeFragment);
		}
		if (statusFragment.isVisible()) {
			fragmentTransaction.hide(statusFragment);
		}
		if (settingFragment.isVisible()) {
			fragmentTransaction.hide(settingFragment);
		}
		if (connectFragment.isHidden()) {
			// The cloud device UI is refreshed each time this fragment goes from hidden to shown,
			// before the show is applied.
			connectFragment.setConnectCloudDeviceUI();
			fragmentTransaction.show(connectFragment);
		}
		fragmentTransaction.commitAllowingStateLoss();
		btnHome.setBackgroundResource(R.drawable.button_home);
		btnConnect.setBackgroundResource(R.drawable.button_connect_enable);
		btnStatus.setBackgroundResource(R.drawable.button_status);
		btnCharge.setBackgroundResource(R.drawable.button_charge);
		btnSettings.setBackgroundResource(R.drawable.button_settings);
	}

	// switch to home view
	public void showHomeView(View v) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		if (homeFragment == null || settingFragment == null || connectFragment == null || statusFragment == null
				|| chargeFragment == null) {
			return;
		}
		// Home is shown before the others are hidden here, but all the changes land in one
		// transaction, so their order within it does not change the result.
		if (homeFragment.isHidden()) {
			fragmentTransaction.show(homeFragment);
		}
		if (settingFragment.isVisible()) {
			fragmentTransaction.hide(settingFragment);
		}
		if (connectFragment.isVisible()) {
			fragmentTransaction.hide(connectFragment);
		}
		if (statusFragment.isVisible()) {
			fragmentTransaction.hide(statusFragment);
		}
		if (chargeFragment.isVisible()) {
			fragmentTransaction.hide(chargeFragment);
		}
		fragmentTransaction.commitAllowingStateLoss();
		btnHome.setBackgroundResource(R.drawable.button_home_enable);
		btnConnect.setBackgroundResource(R.drawable.button_connect);
		btnStatus.setBackgroundResource(R.drawable.button_status);
		btnCharge.setBackgroundResource(R.drawable.button_charge);
		btnSettings.setBackgroundResource(R.drawable.button_settings);
	}

	// switch to setting view
	public void showSettingView(View v) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		if (homeFragment == null || chargeFragment == null || statusFragment == null || settingFragment == null
				|| connectFragment == null) {
			return;
		}
		if (homeFragment.isVisible()) {
			fragmentTransaction.hide(homeFragment);
		}
		if (settingFragment.isHidden()) {
			fragmentTransaction.show(settingFragment);
		}
		if (connectFragment.isVisible()) {
			fragmentTransaction.hide(connectFragment);
		}
		if (statusFragment.isVisible()) {
			fragmentTransaction.hide(statusFragment);
		}
		if (chargeFragment.isVisible()) {
			fragmentTransaction.hide(chargeFragment);
		}
		fragmentTransaction.commitAllowingStateLoss();
		btnHome.setBackgroundResource(R.drawable.button_home);
		btnConnect.setBackgroundResource(R.drawable.button_connect);
		btnStatus.setBackgroundResource(R.drawable.button_status);
		btnCharge.setBackgroundResource(R.drawable.button_charge);
		btnSettings.setBackgroundResource(R.drawable.button_settings_enable);
	}

	// switch to status view
	public void showStatusView(View v) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		if (homeFragment == null || chargeFragment == null || statusFragment == null || settingFragment == null
				|| connectFragment == null) {
			return;
		}

		if (homeFragment.isVisible()) {
			fragmentTransaction.hide(homeFragment);
		}
		if (statusFragment.isHidden()) {
			// prepareForDisplay runs only when the fragment comes from hidden, so selecting the
			// already visible status tab does not repeat it.
			statusFragment.prepareForDisplay();
			fragmentTransaction.show(statusFragment);
		}
		if (connectFragment.isVisible()) {
			fragmentTransaction.hide(connectFragment);
		}
		if (settingFragment.isVisible()) {
			fragmentTransaction.hide(settingFragment);
		}
		if (chargeFragment.isVisible()) {
			fragmentTransaction.hide(chargeFragment);
		}
		fragmentTransaction.commitAllowingStateLoss();

		btnHome.setBackgroundResource(R.drawable.button_home);

		btnConnect.setBackgroundResource(R.drawable.button_connect);

		btnStatus.setBackgroundResource(R.drawable.button_status_enable);

		btnCharge.setBackgroundResource(R.drawable.button_charge);

		btnSettings.setBackgroundResource(R.drawable.button_settings);
	}

	/**
	 * Turns the service's broadcast flag into UI and state changes on the main thread; a missing
	 * flag reads as 0.
	 */
	public class MQTTReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra(MQTTService.BROADCAST_FLAG, 0);
			switch (flag) {
			// Network and server failures end a connect attempt: they show an alert, close both
			// progress dialogs and cancel the pending timeout so it cannot fire later against a
			// new attempt.
			case MQTTService.NETWORK_OFF:
				new AlertDialog.Builder(MainActivity.this).setTitle("Network Error")
						.setMessage("Network connection failure,please ensure network available.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				closeConnectServerProcessDialog();
				closeConnectChargerProcessDialog();
				handler.removeCallbacks(conTimeOutRunnable);
				break;
			case MQTTService.SERVER_OFF:
				new AlertDialog.Builder(MainActivity.this).setTitle("Server Error")
						.setMessage("Server not started,please ensure server is running.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
				closeConnectServerProcessDialog();
				closeConnectChargerProcessDialog();
				handler.removeCallbacks(conTimeOutRunnable);
				break;
			// Counts as connected for isConnected, but unlike SERVER_CONNECTED it does not switch
			// the UI or start querying.
			case MQTTService.ALREADY_CONNECTED:
				handler.sendMessage(handler.obtainMessage(100, "client already connected."));
				closeConnectServerProcessDialog();
				closeConnectChargerProcessDialog();
				handler.removeCallbacks(conTimeOutRunnable);
				isConnected = true;
				break;
			// The full connect path switches the UI, ends the attempt and records the SSID. For a
			// monitor over WAN it also subscribes and publishes on the topic
			// device/clientId/channelId, for example monitor/abc123/42 for channel 42.
			case MQTTService.SERVER_CONNECTED:
				setConnectedUI();
				isConnected = true;
				closeConnectServerProcessDialog();
				closeConnectChargerProcessDialog();
				handler.removeCallbacks(conTimeOutRunnable);
				// wifiAdmin is always set by enableWifi during onCreate, before any broadcast can
				// arrive.
				preConnectSSID = wifiAdmin.getCurrentWifiInfo().getSSID();
				String device;
				if (ConnectData.getConnectedType() == DeviceType.CHARGER) {
					device = "charger";
				} else if (ConnectData.getConnectedType() == DeviceType.MONITOR) {
					device = "monitor";
				} else {

					// Any type other than monitor, including no type, is treated as a charger,
					// which skips the subscription.
					device = "charger";
				}
				if(device.equals("monitor")) {
					if (mqttService.getNetMode() == MQTTService.WAN_MODE) {
						final String clientId = ConnectData.getConnectedClientID();

						if(clientId != null) {
							final String channelId =
									Long.toString(MyApplication.getApplicationState().getUser().channelId);

							// subscribe runs on a new thread, away from the main thread where this
							// receiver runs; setPublicTopic is called at once without waiting for
							// it.
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									mqttService.subscribe(device + "/" + clientId + "/" + channelId);
								}
							});
							thread.start();
							mqttService.setPublicTopic(device + "/"
								+ clientId + "/" + channelId);
						}
					}
				}
				// Querying starts for every device type and mode. Setting preConnected and
				// clearing the uncaught flag prepare onResume's reconnect check.
				mqttService.startQuery();
				preConnected = true;
				isUncaughtDisconnect = false;
				break;
			// A failed connect or a normal disconnect stops querying and clears
			// isUncaughtDisconnect, so no reconnect prompt follows.
			case MQTTService.SERVER_UNCONNECTED:
				mqttService.stopQuery();
				setDisconnectedUI();
				isConnected = false;
				isUncaughtDisconnect = false;
				break;
			case MQTTService.SERVER_DISCONNECT:
				mqttService.stopQuery();
				setDisconnectedUI();
				isConnected = false;
				isUncaughtDisconnect = false;
				break;
			// An unreachable device is handled like a failed connect, plus a message with what 100
			// and text, dialog cleanup and cancelling the timeout.
			case MQTTService.DEVICE_CANNOT_ACCESS:
				mqttService.stopQuery();
				setDisconnectedUI();
				isConnected = false;
				handler.sendMessage(handler.obtainMessage(100, "device not online,please check your device."));
				closeConnectServerProcessDialog();
				closeConnectChargerProcessDialog();
				handler.removeCallbacks(conTimeOutRunnable);
				break;
			// After an unexpected drop, the reconnect prompt appears at once if Wi-Fi is on and
			// either the mode is WAN or, in LAN mode, the phone is still on the recorded SSID.
			// With Wi-Fi off, it asks to enable Wi-Fi instead. isUncaughtDisconnect is set last so
			// onResume can offer the prompt later too.
			case MQTTService.SERVER_UNCAUGHT_DISCONNECT:
				mqttService.stopQuery();
				setDisconnectedUI();
				isConnected = false;
				handler.sendMessage(handler.obtainMessage(100, "Lost connection to device."));
				closeSendDataProcessDialog();
				if (wifiAdmin.isEnabled()) {
					if (mqttService.getNetMode() == MQTTService.WAN_MODE) {
						popupReconnectDialog();
					} else if (wifiAdmin.getCurrentWifiInfo().getSSID().equals(preConnectSSID)) {
						popupReconnectDialog();
					}

				} else {
					enableWifi();
				}
				isUncaughtDisconnect = true;
				break;
			default:
				break;
			}
		}
	}

}
