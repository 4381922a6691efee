/*
 * Shows the connect screen's device list and connection panels, and passes taps on to the hosting
 * activity and a listener. setConnectCloudDeviceUI builds the row names from the user's cloud
 * monitors and chargers, and uses the locally discovered devices in ConnectData only when both
 * cloud lists are empty. Each row's touch listener maps the tapped name back to a device and
 * records it in ConnectData, then either toggles a settings popup or starts a connection.
 * setConnectedUI and setDisconnectedUI switch among the layouts; the LAN path checks the AP server
 * on a background thread and posts the UI changes back. The parent and the subConnectListener must
 * be set before the taps that use them.
 */
package com.ellarex.ellarex2;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellarex.ellarex2.activity.MainActivity;
import com.ellarex.ellarex2.api.ApiConfiguration;
import com.ellarex.ellarex2.model.Charger;
import com.ellarex.ellarex2.model.Device;
import com.ellarex.ellarex2.model.Monitor;
import com.ellarex.ellarex2.model.User;
import com.ellarex.ellarex2.util.IdentifierUtils;
import com.wilinktech.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectFragment extends Fragment implements User.AppUserUpdateListener {

	/**
	 * Set from outside; the charge, status and connect actions call it without a null check.
	 */
	public MainActivity parent;
	/**
	 * Only the wizard callbacks check this for null; disconnect in WAN mode, saveDeviceData and
	 * the AP check call it directly, so it must be set first.
	 */
	private subConnectListener connectListener;
	
	private RelativeLayout connectLayout;
	private ListView connectListView;
	private ArrayList<String> connectList;

	private TextView cautionTagConnected;
	/**
	 * Passed to the add-device wizard when the AP check fails while the wizard is visible.
	 */
	private String chargerErrMsg = "CONNECT WRONG CHARGER";
	
	private Button btnAddDevice, btnTopDisconnect;
	private Button btnConSettings, btnConCharge, btnConStatus, btnAddDeviceLan, btnLanDeviceSelect;
	
	//The RelativeLayout in main connect panel.
	private RelativeLayout connectMainLayout;
	//Show All disconnection item when clicked top left button in connect panel.
	private RelativeLayout connectedMainLayout;
	private RelativeLayout LanConnectedLayout_main;
	
	// 11: cloud connection mode, 12: AP connection mode
	private int connectModeType;
	
	/**
	 * A single popup shared by all rows. Each showSettingPopupWindow call replaces it, and its
	 * delete, Wi-Fi and battery callbacks dismiss whichever popup is current.
	 */
	PopupWindow settingPopWindow;
	/**
	 * Status texts are posted to it as messages with code 100.
	 */
	private MyHandler handler;
	/**
	 * Only the first adapter; setConnectCloudDeviceUI installs a new adapter on each rebuild that
	 * reaches its else branch.
	 */
	private ConnectListAdapter connectAdapter;
	private View view;
	private DeviceSetupDialogFragment setUpDialog;
	private AddDeviceWizard addDeviceDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are looked up from this root, so every findViewById below depends on this layout.
		view = inflater.inflate(R.layout.fragment_connect, container, false);

		// subscribe to user update events
		User user = MyApplication.getApplicationState().getUser();
		// Subscribing makes appUserUpdated rebuild the device list whenever the user data changes,
		// until onDestroyView unsubscribes.
		user.subscribe(this);

		btnAddDevice = (Button) view.findViewById(R.id.btnTopAdddevice);
		btnAddDevice.setOnClickListener(this::onAddDeviceClick);
		
		btnAddDeviceLan = (Button) view.findViewById(R.id.btnAdddeviceLAN);
		btnAddDeviceLan.setOnClickListener(this::onAddDeviceLanClick);
		
		btnLanDeviceSelect = (Button) view.findViewById(R.id.btnLanDeviceSelect);
		btnLanDeviceSelect.setOnTouchListener(this::onLanSelectTouch);
		
		cautionTagConnected = (TextView) view.findViewById(R.id.cautionTagConnected);
		
		connectLayout = (RelativeLayout) view.findViewById(R.id.connectLayout);
		connectListView = (ListView) view.findViewById(R.id.connectList);
		connectList = new ArrayList<String>();
		connectAdapter = new ConnectListAdapter(getActivity(), connectList);
		connectListView.setAdapter(connectAdapter);
		
		connectMainLayout = (RelativeLayout) view.findViewById(R.id.connectLayout_main);
		connectedMainLayout = (RelativeLayout) view.findViewById(R.id.connectedLayout_main);
		LanConnectedLayout_main = (RelativeLayout) view.findViewById(R.id.LanConnectedLayout_main);
		btnTopDisconnect = (Button) view.findViewById(R.id.btnTopDisconnect);
		btnTopDisconnect.setOnClickListener(this::onDisconnectClick);
		
		btnConSettings = (Button) view.findViewById(R.id.btnConSettings);
		btnConSettings.setOnClickListener(this::onSetupClick);
		btnConCharge = (Button) view.findViewById(R.id.btnConCharge);
		btnConCharge.setOnClickListener(this::onChargeClick);
		btnConStatus = (Button) view.findViewById(R.id.btnConStatus);
		btnConStatus.setOnClickListener(this::onStatusClick);
		
		handler = new MyHandler(getActivity());
		// The fragment starts in LAN mode, so the top disconnect button switches layouts locally
		// until setConnectedUI(WAN_MODE) is called.
		connectModeType = MQTTService.LAN_MODE;
		
		// Fills the list from the current user data before any update event arrives.
		setConnectCloudDeviceUI();
		
		// setup font for this view
		AndroidUtils.changeFont(getActivity(), (ViewGroup) view, "fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");

		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Matches the subscribe in onCreateView, so no user update reaches views that have been
		// destroyed.
		MyApplication.getApplicationState().getUser().unsubscribe(this);
		super.onDestroyView();
	}
	
	@Override
	public void appUserUpdated() {
		setConnectCloudDeviceUI();
	}
	
	// Add the function for device setting part.
	void onAddDeviceClick(View v){
		showAddDeviceWizardDialog();
	}

	void onAddDeviceLanClick(View v){
		showAddDeviceWizardDialog();
	}

	// shows the UI displaying a warning about connecting with a wrong charger
	void showChargerErrorMessage() {
		addDeviceDialog.showErrorMsg(chargerErrMsg);
	}

	/**
	 * Builds the per-device popup anchored under the tapped row button. The delete entry is
	 * labelled with the row's name, for example "Delete Garage" for a row named Garage. The
	 * battery-type entry is shown only for monitors.
	 */
	void showSettingPopupWindow(Button item, DeviceInfo.DeviceType type){
		// setting menu
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_setting, null);
		// The final true makes the popup focusable. Together with outside touch and the background
		// set below, a touch outside the popup closes it.
		settingPopWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
	    settingPopWindow.setContentView(layout);
       	settingPopWindow.setOutsideTouchable(true);
       	settingPopWindow.setBackgroundDrawable(new BitmapDrawable());
	    
		// setup font for this view
		AndroidUtils.changeFont(getActivity(), (ViewGroup) settingPopWindow.getContentView(),
				"fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");

       	final Button deleteDeviceButton = (Button) layout.findViewById(R.id.btnDeleteDevice);
       	deleteDeviceButton.setText("Delete " + item.getText().toString());
       	deleteDeviceButton.setOnClickListener((v) -> confirmDeleteDevice(item, v));
       	
       	final Button btnUpdateWifiSetting = (Button) layout.findViewById(R.id.btnUpdateWifiSetting);
       	btnUpdateWifiSetting.setOnClickListener(this::openWifiSettings);
       	
       	final Button btnBatteryType = (Button) layout.findViewById(R.id.btnBatteryType);
       	if(type == DeviceInfo.DeviceType.MONITOR) {
       		btnBatteryType.setOnClickListener((v) -> showBatteryTypeChooser(item, v));
       	} else {
       		btnBatteryType.setVisibility(View.GONE);
       	}
       	
       	settingPopWindow.setAnimationStyle(android.R.style.Animation_Translucent);
       	settingPopWindow.showAsDropDown(item);
	}

	/**
	 * The device is looked up again by the row's visible name when the user confirms. If no device
	 * has that name, nothing is sent.
	 */
	void confirmDeleteDevice(final Button item, View v) {
		AndroidUtils.buildAlertDialog(true, getActivity(), "Do you really want to Delete device?",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				Device cDevice = MyApplication.getApplicationState().getUser().getDeviceByName(item.getText().toString());
					if(cDevice != null){
						// remove the device in the cloud
						Call<User> call = cDevice.getClass() == Monitor.class ?
							ApiConfiguration.getConfiguredMonitorApi().removeMonitor(
								MyApplication.getApplicationState().getUser().token, cDevice.deviceId) :
							ApiConfiguration.getConfiguredChargerApi().removeCharger(
								MyApplication.getApplicationState().getUser().token, cDevice.deviceId);
						// A failure or an error status posts the failure message and the popup
						// stays open. On success the user is updated, the list rebuilt and the
						// message posted before the popup closes.
						call.enqueue(new Callback<User>() {
							@Override
							public void onFailure(Call<User> call, Throwable t) {
								handler.sendMessage(handler.obtainMessage(100, "Device deletion failed!"));
							}

							@Override
							public void onResponse(Call<User> call, Response<User> response) {
								if(!response.isSuccessful()) {
									handler.sendMessage(handler.obtainMessage(100, "Device deletion failed!"));
									return;
								}
								MyApplication.getApplicationState().getUser().update(response.body());
								setConnectCloudDeviceUI();
								handler.sendMessage(handler.obtainMessage(100, "Device deletion success!"));
								settingPopWindow.dismiss();
							}
						});
					}
				}
			}, null);
	}

	/**
	 * Opens the system Wi-Fi settings. The request code lets the hosting activity recognise the
	 * result.
	 */
	void openWifiSettings(View v) {
		startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), MainActivity.REQUEST_ENABLE_WIFI);
		settingPopWindow.dismiss();		
		return;
	}
	
	/**
	 * Does nothing when the fragment is detached, since the popup needs an activity context.
	 */
	void showBatteryTypeChooser(final Button item, View v) {
		if(getActivity() == null) {
			return;
		}
		
		BatteryTypePopupwindow popup = new BatteryTypePopupwindow(getActivity(), 
				new BatteryTypePopupwindow.BatteryClickListener() {
			@Override
			public void onBatteryTypeClicked(MQTTService.BatteryType type) {
				final User user = MyApplication.getApplicationState().getUser();
				final Device cDevice = user.getDeviceByName(item.getText().toString());
				// The chosen enum is stored as its ordinal, so reordering BatteryType changes the
				// meaning of stored values.
				cDevice.batteryType = type.ordinal();
				// Only monitors are sent to the cloud. The local save below runs whatever the type
				// or the cloud result; a failure to reach the cloud posts a message.
				if(cDevice.getClass() == Monitor.class) {
					Call<User> call = ApiConfiguration.getConfiguredMonitorApi().updateMonitor(
						user.token, cDevice);
					// send update to cloud
					call.enqueue(new Callback<User>() {
						@Override
						public void onFailure(Call<User> call, Throwable t) {
							handler.sendMessage(handler.obtainMessage(100, "Battery type update failed!"));
						}

						@Override
						public void onResponse(Call<User> call, Response<User> response) {
							if(response.isSuccessful()) {
								user.update(response.body());
							}
						}
					});
				}
				// save device data
				connectListener.saveDeviceData();
				// update UI (callback from another thread)
				getActivity().runOnUiThread(() -> onBatteryTypeChanged(type));
			}
		});
		
		popup.show(item);
		return;
	}

	/**
	 * Reports the new type by its enum name and closes the settings popup it came from.
	 */
	void onBatteryTypeChanged(MQTTService.BatteryType type) {
		handler.sendMessage(handler.obtainMessage(100, 
			"change Battery Type to " + type.name()));
		settingPopWindow.dismiss();
	}
	
	// Add the function for LAN part.
	boolean onLanSelectTouch(View v, MotionEvent event){
		// Only the finger-up event counts. Returning false lets the button's own click handling
		// continue.
		if(event.getAction() == MotionEvent.ACTION_UP){
			// Index 2 is the right-hand compound drawable. Without it, the tap is ignored.
			Drawable rDrawable = btnLanDeviceSelect.getCompoundDrawables()[2];
			if(rDrawable == null) return false;
			// The settings zone is measured from the right edge. For example, with width 400 and
			// total right padding 60, the cut-off is 400 − 60 − 50 = 290, so a tap at x = 300
			// opens the setup dialog and a tap at x = 200 shows the connected layout.
			boolean isInnerWidth = (event.getX() > (btnLanDeviceSelect.getWidth()
					- btnLanDeviceSelect.getTotalPaddingRight() -50));
			if(isInnerWidth){
				showDeviceSetupDialog();
			}else{
				connectMainLayout.setVisibility(View.GONE);
				connectedMainLayout.setVisibility(View.VISIBLE);
				setConnectedName();
				LanConnectedLayout_main.setVisibility(View.GONE);
				connectLayout.setVisibility(View.GONE);
			}
		}
		return false;
	}

	/**
	 * Callbacks through which the hosting activity handles disconnecting, saving device data and
	 * checking the AP server.
	 */
	public interface subConnectListener{
		void onClickSetting();
		void onClickCharge();
		void onClickStatus();
		void onClickDisconnect();
		void goDisconnectApServer();
		void saveDeviceData();
		
		void onConnectAP();
		void OnBackBtnPressed();
		/**
		 * The result tells checkApServerConnection whether the AP server is ready.
		 */
		boolean goCheckAPServer(boolean sendBroadcast);
	}
	
	// Add the function for device setting part.
	void onDisconnectClick(View v){
		// In WAN mode the disconnect is handed to the listener. Otherwise only the local layouts
		// switch to the LAN connected panel.
		if(connectModeType == MQTTService.WAN_MODE){
			connectListener.onClickDisconnect();
			return;
		}
		connectMainLayout.setVisibility(View.GONE);
		connectedMainLayout.setVisibility(View.GONE);
		LanConnectedLayout_main.setVisibility(View.VISIBLE);
		connectLayout.setVisibility(View.GONE);
	}
	void onSetupClick(View v){
		showDeviceSetupDialog();
	}
	/**
	 * Each action is forwarded to parent, which must be set.
	 */
	void onChargeClick(View v){
		parent.showChargeView(v);
	}
	void onStatusClick(View v){
		parent.showStatusView(v); 
	}
	
	/**
	 * Shows only the LAN connected panel and hides the main, connected and list layouts.
	 */
	void showLanConnectedLayout() {
		connectMainLayout.setVisibility(View.GONE);
		connectedMainLayout.setVisibility(View.GONE);
		LanConnectedLayout_main.setVisibility(View.VISIBLE);
		connectLayout.setVisibility(View.GONE);
	}

	// Check the connection.
	void checkApServerConnection(){
		// false is passed through unchanged as the sendBroadcast argument.
		boolean isReady = connectListener.goCheckAPServer(false);
		if(isReady) {
			// The congratulation step is reached only if the wizard is still open. A wizard that
			// was closed is left alone.
			if(addDeviceDialog != null && addDeviceDialog.isVisible()) {
				addDeviceDialog.gotoCongratulation();
			}
			
			getActivity().runOnUiThread(() -> {
				showLanConnectedLayout();
			});
		} else {
			if(addDeviceDialog != null && addDeviceDialog.isVisible()) {
				getActivity().runOnUiThread(() -> {
					showChargerErrorMessage();
				});
			}
		}
	}

	void showLanConnectedWithSsid() {
		connectMainLayout.setVisibility(View.GONE);
		connectedMainLayout.setVisibility(View.GONE);
		LanConnectedLayout_main.setVisibility(View.VISIBLE);
		connectLayout.setVisibility(View.GONE);
		// Six leading spaces come before the SSID, the same prefix setConnectedName uses on the
		// top button.
		String sSid = "      " + ConnectData.getConnectedSSID();
		btnLanDeviceSelect.setText(sSid);
	}

	/**
	 * A charger shows the charge button and the standard status icon. A monitor hides the charge
	 * button and uses the other icon. Any other value, including null, leaves both unchanged.
	 */
	private void setDeviceUI(DeviceInfo.DeviceType type) {
		if(type == DeviceInfo.DeviceType.CHARGER) {
			btnConCharge.setVisibility(View.VISIBLE);
			btnConStatus.setBackgroundResource(R.drawable.status_icon);
		} else if(type == DeviceInfo.DeviceType.MONITOR) {
			btnConCharge.setVisibility(View.GONE);
			btnConStatus.setBackgroundResource(R.drawable.status_l_icon);
		}
	}

	// set the UI for add device wizard dialog.
	private void showAddDeviceWizardDialog() {
		if(addDeviceDialog != null && addDeviceDialog.isVisible()) {
			return;
		}
		// Clears any device chosen by an earlier row tap, so the wizard starts with no selection.
		ConnectData.selectedDevice = null;
		addDeviceDialog = new AddDeviceWizard();
		addDeviceDialog.show(getFragmentManager(), "AddDeviceWizard");
		// The wizard cannot be dismissed with back or an outside tap; it must close itself.
		addDeviceDialog.setCancelable(false);
		addDeviceDialog.setAddDeviceConnectListener(new AddDeviceWizard.addDeviceConnectListener() {
			
			@Override
			public void onConnectAP(String ssid) {
				if(connectListener != null) {
					connectListener.onConnectAP();
				}
			}

			@Override
			public void goDisconnectAPServer() {
				if(connectListener != null) {
					connectListener.goDisconnectApServer();
				}
			}

		});
	}

	// set the UI for device setting dialog.
	private void showDeviceSetupDialog(){
		// As with the wizard, one setup dialog at a time.
		if(setUpDialog != null && setUpDialog.isVisible()) {
			return;
		}
		setUpDialog = new DeviceSetupDialogFragment();
		setUpDialog.show(getFragmentManager(), "DeviceSetupDialogFragment");
		setUpDialog.setCancelable(false);
		
		setUpDialog.setConnectConfigServerListener(new DeviceSetupDialogFragment.ConnectConfigServerListener(){

			@Override
			public void onBeforeConnectConfigServer() {
			}

			@Override
			public void onAfterDisconnectConfigServer() {
			}
			
			
		});
		
		setUpDialog.setConnectActionListener(new DeviceSetupDialogFragment.ConnectActionListener(){

			@Override
			public void showConnectCloudDeviceUI(){
				// The callback may arrive after the fragment has detached. It then does nothing
				// instead of posting to a missing activity.
				if(getActivity() == null) return;
				getActivity().runOnUiThread(() -> {
					setConnectCloudDeviceUI();
				});
			}
			
			@Override
			public void goDisconnectAPServer() {
				connectListener.goDisconnectApServer();
			}

			// The list is rebuilt before the data is saved, so the rows show the change straight
			// away.
			@Override
			public void saveDeviceData() {
				setConnectCloudDeviceUI();
				connectListener.saveDeviceData();
			}

		});
	}

	public void setConnectCloudDeviceUI() {
		// The local map is keyed by client ID and filled outside this class. Its entries are used
		// only when the user has neither monitors nor chargers.
		ConcurrentHashMap<String, DeviceInfo> clientIDDeviceMap = ConnectData.getConnectDeviceList();
		connectList.clear();
		List<Monitor> monList = MyApplication.getApplicationState().getUser().monitors;
		List<Charger> chaList = MyApplication.getApplicationState().getUser().chargers;
		
		// The list is hidden only when all three sources are empty. If the map has entries but all
		// of them are skipped below, the list keeps its previous visibility.
		if(clientIDDeviceMap.isEmpty() && monList.isEmpty() && chaList.isEmpty()){
			connectLayout.setVisibility(View.GONE);
		}else {
			if(monList.isEmpty() && chaList.isEmpty()) {
				for(Map.Entry<String, DeviceInfo> kd : clientIDDeviceMap.entrySet()) {
					// A local entry needs a non-empty key, a non-empty name and a device type to
					// become a row.
					if(!kd.getKey().equals("") && !kd.getValue().getDeviceName().equals("")
							&& kd.getValue().getDeviceType() != null) {
						connectList.add(kd.getValue().getDeviceName());
					}
				}
			}
			// Monitors are listed before chargers, each in the user's list order. Duplicate names
			// give duplicate rows.
			for(Monitor mi : monList){
				connectList.add(mi.name);
			}
			for(Charger cr : chaList) {
				connectList.add(cr.name);
			}
			connectListView.setLongClickable(true);
			if(!connectList.isEmpty()) {
				connectLayout.setVisibility(View.VISIBLE);
			}
			// A new adapter is created over the shared connectList on each rebuild, which replaces
			// the one set in onCreateView.
			ConnectListAdapter adp = new ConnectListAdapter(getActivity(), connectList);
			connectListView.setAdapter(adp);
			adp.notifyDataSetChanged();
			connectListView.invalidate();
		}
	}
	
	public void setConnectedName(){
		String sSid = ConnectData.getConnectedSSID();
		// When no SSID has been recorded, the button shows a fixed label instead.
		if(sSid != null){
			btnTopDisconnect.setText("      " + sSid);
		}else{
			btnTopDisconnect.setText("      " + "BMW 435i");
		}
		btnTopDisconnect.invalidate();
	}
	
	/**
	 * Stores the mode before anything else, because onDisconnectClick reads it later to decide
	 * between handing off and a local layout switch.
	 */
	public void setConnectedUI(int mode) {
		connectModeType = mode;
		setDeviceUI(ConnectData.getConnectedType());
		// The null checks skip the layout changes when the views have not been created yet.
		if(connectModeType == MQTTService.WAN_MODE) {
			if(connectMainLayout != null && connectedMainLayout != null) {
				connectMainLayout.setVisibility(View.GONE);
				connectedMainLayout.setVisibility(View.VISIBLE);
				LanConnectedLayout_main.setVisibility(View.GONE);
				connectLayout.setVisibility(View.GONE);
				cautionTagConnected.setVisibility(View.GONE);
			}
		} else if(connectModeType == MQTTService.LAN_MODE) {
			if(connectMainLayout != null && connectedMainLayout != null) {
				// The AP check runs off the UI thread because goCheckAPServer is called
				// synchronously there.
				new Thread(this::checkApServerConnection).start();
			}
		}
	}
	
	
	/**
	 * Returns to the main panel and rebuilds the list, so devices changed while connected appear.
	 */
	public void setDisconnectedUI() {
		if(connectMainLayout != null && connectedMainLayout != null) {
			connectMainLayout.setVisibility(View.VISIBLE);
			connectedMainLayout.setVisibility(View.GONE);
			LanConnectedLayout_main.setVisibility(View.GONE);
			setConnectCloudDeviceUI();
		}
	}
	
	/**
	 * Holds the list it is given, not a copy, so clearing connectList in setConnectCloudDeviceUI
	 * also changes what this adapter reports.
	 */
	public class ConnectListAdapter extends BaseAdapter {
		
		private ArrayList<String> list;
		
		public ConnectListAdapter(Context context, ArrayList<String> list) {
			super();
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as IDs, so IDs do not stay stable across rebuilds.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder = null;

			// A recycled bare View (an empty name's) has no holder, so a new row is inflated.
			if (v == null || v.getTag() == null) {
				// Row views are inflated with the application context, and the font is then set by
				// hand below.
				LayoutInflater vi = LayoutInflater.from(getActivity().getApplicationContext());
				v = vi.inflate(R.layout.connect_listitem, null);

				holder = new ViewHolder();
				holder.cautionTag = (ImageView) v.findViewById(R.id.cautionTag);
				holder.deviceItemButton = (Button) v.findViewById(R.id.deviceItemButton);

				// font family is not preserved for this view because it's
				// created from this code
				// we need to do this manually
				Typeface tf = AndroidUtils.FontCache.get("fonts/GOTHAMCONDENSED-MEDIUM_1.OTF", getActivity());
				holder.deviceItemButton.setTypeface(tf);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			// The name and listener are set for new and recycled rows alike, and an empty name
			// yields a bare View with no tag.
			String deviceName = list.get(position);
			
			// checking if it is empty
			if(deviceName.isEmpty()) {
				// do nothing and return a empty view
				return new View(getActivity());
			} else {
				holder.deviceItemButton.setText(deviceName);
				holder.deviceItemButton.setOnTouchListener(new PaddingItemTouchListener(holder.deviceItemButton));
				// The holder is attached only for non-empty names, so it is available when the row
				// is recycled.
				v.setTag(holder);
			}
			return v;
		}
		
		/**
		 * One listener is created for each row each time getView binds it. The same shared popup
		 * is used by every row.
		 */
		private class PaddingItemTouchListener implements View.OnTouchListener {
			private boolean isPoped = false;
			private Button button;
			
			public PaddingItemTouchListener(Button item) {
				button = item;
			}
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					// The right-hand compound drawable must exist. Rows without it ignore taps.
					Drawable rDrawable = button.getCompoundDrawables()[2];
					if(rDrawable == null) return false;
					// The tapped name is recorded as the SSID before it is looked up, so it
					// changes even if no device matches.
					ConnectData.setConnectedSSID(((Button)v).getText().toString());
					String ssid = ((Button)v).getText().toString();
					ConnectData.setConnectedSSID(ssid);
					
					DeviceInfo.DeviceType deviceType = null;
					String deviceClientId = null;
					long id = 0;
					ConnectData.selectedDevice = null;
					// Resolves the tapped name in three steps, and in each list the last entry
					// with that name wins. It checks the local client-ID map first, then cloud
					// monitors only if no client ID matched, then cloud chargers only if no
					// monitor matched. An earlier tap's selected device is cleared first.
					Iterator<Map.Entry<String, DeviceInfo>> it = ConnectData.getConnectDeviceList().entrySet().iterator();
					while(it.hasNext()) {
						Map.Entry<String, DeviceInfo> pair = it.next();
						if(pair.getValue().getDeviceName().equals(ssid)) {
							deviceClientId = pair.getKey();
							deviceType = pair.getValue().getDeviceType();
						}
					}
					if(deviceClientId == null) {
						Iterator<Monitor> mit = MyApplication.getApplicationState().getUser().monitors.iterator();
						while(mit.hasNext()) {
							Monitor monitor = mit.next();
							if(monitor.name.equals(ssid)) {
								// A non-zero id from a monitor match stops the charger search
								// below.
								id = monitor.deviceId;
								deviceType = DeviceInfo.DeviceType.MONITOR;
								ConnectData.selectedDevice = monitor;
							}
						}
					}
					if(id == 0) {
						Iterator<Charger> cit = MyApplication.getApplicationState().getUser().chargers.iterator();
						while(cit.hasNext()) {
							Charger charger = cit.next();
							if(charger.name.equals(ssid)) {
								id = charger.deviceId;
								deviceType = DeviceInfo.DeviceType.CHARGER;
								ConnectData.selectedDevice = charger;
							}
						}
					}
					// The popup zone starts at 2.5 right paddings from the right edge. For
					// example, with width 400 and padding 20, taps with x above 350 toggle the
					// popup and the rest connect.
					boolean isInnerWidth = (event.getX() > (button.getWidth()
							- button.getPaddingRight() * 2.5));
					if(isInnerWidth){
						// isPoped belongs to this row's listener, so each row alternates between
						// showing and dismissing its own popup. A popup already closed some other
						// way (e.g. by an outside touch) is shown again.
						if(isPoped && settingPopWindow.isShowing()) {
							dismissPopupSettingWindows();
							isPoped = false;
						} else {
							showPopupSettingWindows(button, deviceType);
							isPoped = true;
						}
					}else{
						// A cloud device's client ID comes from its numeric deviceId. A local-only
						// device keeps the map key found above.
						String clientId = deviceClientId;
						if(ConnectData.selectedDevice != null) {
							clientId = IdentifierUtils.identifierForLong(ConnectData.selectedDevice.deviceId);
						}
						ConnectData.setConnectedClientID(clientId);
						ConnectData.setConnectedType(deviceType);
						ConnectData.setConnectedSSID(ssid);
						
						// Both branches act only when a cloud device was selected. A device found
						// only in the local map matches the type but changes nothing beyond the
						// ConnectData values set above.
						if((clientId != null || id != 0) && deviceType == DeviceInfo.DeviceType.MONITOR) {
							if(ConnectData.selectedDevice != null) {
								parent.showStatusView(null);
							}
						} else if((clientId != null || id != 0) && deviceType == DeviceInfo.DeviceType.CHARGER) {
							if(ConnectData.selectedDevice != null) {
								parent.connectCloudServer(clientId);
								setConnectedUI(MQTTService.WAN_MODE);
							}
						} else{
							// Reached when the tapped name matched no device or its type is
							// neither monitor nor charger.
							handler.sendMessage(handler.obtainMessage(100, "ClientID record error"));
						}
					}
				}
				return false;
			}

		}
		
	}
	/**
	 * Touch callbacks use this helper to show the popup, posting the work to the UI thread.
	 */
	private void showPopupSettingWindows(Button item, DeviceInfo.DeviceType type) {
		getActivity().runOnUiThread(() -> {
			showSettingPopupWindow(item, type);
		});
	}
	
	private void dismissPopupSettingWindows() {
		// Nothing is dismissed before any popup has been created.
		if(settingPopWindow != null) {
			getActivity().runOnUiThread(() -> {
				settingPopWindow.dismiss();
			});
		}
	}
	
	/**
	 * Should be called before the user can trigger disconnect, save or the AP check, because those
	 * paths do not check for null.
	 */
	public void setSubConnectListener(subConnectListener listener){
		this.connectListener = listener;
	}
	
	/**
	 * Posts the layout switch and the SSID label to the UI thread, so it can be called from any
	 * thread while the fragment is attached.
	 */
	public void showLanSelect() {
		getActivity().runOnUiThread(() -> {
			showLanConnectedWithSsid();
		});
	}
	
	/**
	 * Stored as the row's tag, so recycled rows reuse the button and icon lookups.
	 */
	public class ViewHolder {
		public Button deviceItemButton;
		public ImageView cautionTag;
	}

	
	
	
}
