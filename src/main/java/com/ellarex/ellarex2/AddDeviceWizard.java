/*
 * Runs a dialog wizard that lets the user pick a nearby Wi-Fi access point, join it, and then ask
 * the device reached over TCP for its MAC and type. Tapping the network button runs
 * openWifiDialog, which turns Wi-Fi on and scans on a worker thread and then opens a list dialog;
 * SearchWifiThread rebuilds that list every 5 seconds until the dialog closes. Picking an entry
 * fills the network button and the password field. Continue validates the password, starts the
 * join, and polls isWifiConnect once a second for up to 15 seconds before calling getDeviceType.
 * The TcpClient reply is parsed in dealReceive, which records the device type and hands the SSID
 * to the listener. Worker threads and the UI thread share the flag fields and the ssid; every
 * widget change is posted with runOnUiThread.
 */
package com.ellarex.ellarex2;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wilinktech.utils.AndroidUtils;
import com.wilinktech.utils.TcpClient;
import com.wilinktech.utils.WifiAdmin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddDeviceWizard extends DialogFragment {
	/**
	 * Set to this fragment in onCreateView so that the anonymous click listeners can call dismiss
	 * on it.
	 */
	private AddDeviceWizard itself;
	
	private View view;
    /**
     * The access point list dialog; picking an entry or pressing its Cancel dismisses it, and its
     * dismiss listener interrupts wifiThread.
     */
    private AlertDialog wifiAPDialog;
    private ListView APlistView;
	private Button btnCancel;
	private Button btnCancel2;
    private Button btnContinue;
    private Button btnContinue2;
    private Button btnAPList;
    private ClearEditText editTxtWifiPwd;
    private TextView mTextView_WifiListTitle;

    private RelativeLayout addDeviceLayout;
    private RelativeLayout congratulationLayout;

    private ProgressBar progressBar;
    private TextView txtDialogTitle;
    private TextView txtConWizardMsg;    

    private WifiAdmin wifiAdmin;
    private Handler handler;
    /**
     * Saved network configurations, read again on every list click so that removals and additions
     * made since the last click are seen.
     */
    private List<WifiConfiguration> config_list;

    /**
     * Sent over TCP with a trailing "\r" by getDeviceType; the reply is parsed in dealReceive.
     */
    private String atCMD_GetMAC = "AT+GETMAC";
    /**
     * Taken from the network button text when Continue is pressed; isWifiConnect compares against
     * it and onConnectAP receives it.
     */
    private String ssid;
	private TcpClient tcpClient;
    private final static String conErrMsg = "BATTERY TENDER NOT CONNECTED - PLEASE TRY AGAIN";
    private final static String pwdErrMsg = "PASSWORD IS NOT CORRECT";
    /**
     * tryConncectTimes goes 1, 2, 3 on successive finished attempts and drops back to 0 on the
     * fourth, because it is reset once it exceeds this value.
     */
    private final static int MAX_RETRY_TIME = 3;
    
    /**
     * goDisconnectAPServer is called before each join attempt, and onConnectAP is called after the
     * device has replied with its type.
     */
    public interface addDeviceConnectListener {
    	public void goDisconnectAPServer();
    	public void onConnectAP(String ssid);
    }    
    private addDeviceConnectListener mListener;
    /**
     * Shown in the list title, incremented on each refresh and reset to 0 right after the list
     * dialog opens, so the first refresh shows 1.
     */
    private int mScanCount = 0;

    private String selectedWifiSSID;
    private ProgressDialog openWifiProcessDialog;
    /**
     * Keeps a second tap on the network button from opening another list while one is up; cleared
     * by the list's Cancel and by picking an entry.
     */
    private boolean isPopedWifiList;
    /**
     * When true, the 8-character password check is skipped and the join uses an empty password.
     */
    private boolean isSelectedWifiOPEN = false;
    private int tryConncectTimes = 0;
    /**
     * True while the polling thread waits for the join; Continue presses are ignored until it
     * ends.
     */
    private boolean isConnecting;
    /**
     * Set only by the first Cancel button; it ends the polling loop in the Continue handler.
     */
    private boolean isCanceled = false;

    /**
     * Posted 15 seconds after getDeviceType starts. It fires unless a failed connect or a parsed
     * MAC reply removes it first, and then it reports the connection error and closes the socket.
     */
    Runnable getDeviceTypeTimeoutRunnable = new Runnable() {
        public void run() {
            showProgressBar(false);
            showErrorMsg(conErrMsg);
            tcpClient.close();
        }
    };
	/**
	 * One thread per list dialog, created in popUpWifiListDialog and interrupted when that dialog
	 * is dismissed.
	 */
	private SearchWifiThread wifiThread = null;
	
	/**
	 * Every 5 seconds, posts to the UI thread a rebuild of the access point list from the latest
	 * scan results, then sleeps.
	 */
	class SearchWifiThread extends Thread{		
        private View contextLayout = null;
        
        /**
         * Backs the list adapter, and item clicks index into it, so a click position and the shown
         * row always refer to the same entry.
         */
        private  List<String> apList = new ArrayList<String>();
        private  ArrayAdapter<String> listAdapter = null;
        
        /**
         * With a null layout, contextLayout stays null and an error is logged.
         */
        public SearchWifiThread(View layout) {
        	if ( layout != null ) {
        		this.contextLayout = layout;
        	} else {
        		interrupt();
        		Log.e("SearchWifiThread", "SearchWifiThread: null contextLayout");
        	}
		}

		@SuppressLint("NewApi")
		public void run() {
			// The loop ends on interrupt or when the fragment has no activity any more.
			while ( !Thread.currentThread().isInterrupted() ) {
				if ( getActivity() == null ) {
					break;
				}
	            getActivity().runOnUiThread(new Runnable() {
	                public void run() {
	                    // trigger a new scan in the background
	                    new Thread(new Runnable() { public void run() { wifiAdmin.startScan(); }}).start();

	                    // sort by signal strength, strongest first
	                    List<ScanResult> wifiList = wifiAdmin.getWifiList();
	                    Collections.sort(wifiList, new Comparator<ScanResult>(){
							public int compare(ScanResult lhs, ScanResult rhs) {
								// Levels are negative dBm values. For lhs -40 and rhs -70 this
								// returns -30, so lhs comes first and the stronger signal leads.
								return rhs.level - lhs.level;
							}
	                    });

	                    ArrayList<String> apName = new ArrayList<String>();
	                    for (int i = 0; i < wifiList.size();i++ ) {
	                    	if ( wifiList.get(i).SSID == "" ) {
	                    		continue;
	                    	}
	    		        	// Each row reads "MODE | name". The click handler later splits on " |
	    		        	// ", and treats the row as an open network when the mode part is
	    		        	// "OPEN".
	    		        	String WifiMode = AndroidUtils.getEncryptMode(wifiList.get(i));
	                    	String wifiName = wifiList.get(i).SSID;
	                    	if ( wifiName.isEmpty() ) {
	                    		// A network with no SSID shows as its bracketed BSSID, so it can
	                    		// still be listed and picked.
	                    		wifiName = "[" + wifiList.get(i).BSSID + "]";
	                    	}
	    		        	apName.add(WifiMode + " | " + wifiName);
	                    }

	                    apList.clear();
	                    apList.addAll(apName);
	                    // remove duplicate entries
	                    AndroidUtils.removeDuplicateWithOrder(apList);

	                    // The first " | BM_xxxxxx" entry is moved to the top of the list, the others are dropped.
	            		String deltranSsid = "";
	                    // The index only advances when nothing is removed, because remove shifts
	                    // the later entries down into slot i.
	                    for (int i=0; i < apList.size(); ) {
	            			String ssidName = apList.get(i);
				
					// name ends with " | BM_" followed by six characters
					int index = ssidName.indexOf(" | BM_");
					// The name must end with " | BM_" plus six characters. Example "WPA2 |
					// BM_A1B2C3": index 4, length 16, diff 12, so it matches; index > 0 also
					// requires a mode prefix before it.
					int diff = ssidName.length() - index; 
					if ( index > 0 && diff == 12 ) {
						// Only the first match in list order is kept for re-insertion; all matches
						// are removed from their places.
						if ( deltranSsid.isEmpty() ) {
							deltranSsid = ssidName;
						}
                                                // remove from list
						apList.remove(i);
						continue;
					}
					++i;
	                    }
                                // move the SSID to top of the list
                            if ( ! deltranSsid.isEmpty() ) {
      	                    apList.add(0, deltranSsid);
                            }
                            // Example title: "<scanning text> 3: All=7 Go", where Go appears only
                            // when a BM_ entry was found and moved to the top.
                            mTextView_WifiListTitle.setText(String.format("%s %d: All=%d %s", 
                                getResources().getString(R.string.scanning_wifi_network), ++mScanCount, 
				apList.size(), deltranSsid.isEmpty() ? "" : "Go"));

	                    // Find wifi list view and listen the wifi item
	                    APlistView = (ListView) contextLayout.findViewById(R.id.listView);

	                    listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, apList);
	                    APlistView.setAdapter(listAdapter);

	                    APlistView.setOnItemClickListener(new OnItemClickListener(){
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								String ssidName = apList.get(position).toString();
								// Everything after the first " | " is the SSID. For example, "WPA2
								// | Home" gives "Home", and a hidden network gives its "[BSSID]"
								// text.
								String ssid = ssidName.substring(ssidName.indexOf(" | ") + 3);

								selectedWifiSSID = ssid;
								btnAPList.setText(selectedWifiSSID);
								editTxtWifiPwd.setText("");
								
								// read each time: saved configs may have been removed or added since
								config_list = wifiAdmin.getConfiguration();
								
								boolean isOpenWifiType = ssidName.substring(0,ssidName.indexOf(" | ")).equals("OPEN");
								for ( WifiConfiguration configuration : config_list) {
									String configSSid = configuration.SSID;
									// Saved configurations may store the SSID with surrounding
									// quotes, so both forms are compared; the loop stops at the
									// first match.
									if ( configSSid.equals(selectedWifiSSID) ||	configSSid.equals("\""+ selectedWifiSSID +"\"") ) {
										/* a saved config of the same security type (OPEN or not) is kept,
										 * a saved config of a different security type is removed
										 */
								    	if ( AndroidUtils.isOpenWifiMode(configuration) == isOpenWifiType ) {
											editTxtWifiPwd.setText("********");
											editTxtWifiPwd.setSelection(editTxtWifiPwd.getText().length());
								    	} else {
								    		wifiAdmin.removeConfig(configuration.networkId);
								    	}
										break;										
									}
								}	

					                // Open networks get a cleared, dimmed, disabled password
					                // field; this also clears any "********" marker set just
					                // above.
					                if ( isOpenWifiType ) {
						                editTxtWifiPwd.setText("");
						                editTxtWifiPwd.setAlpha((float) 0.7);
						                editTxtWifiPwd.setEnabled(false);
						                isSelectedWifiOPEN = true;
					                } else {
						                editTxtWifiPwd.setAlpha((float)1);
						                editTxtWifiPwd.setEnabled(true);
						                isSelectedWifiOPEN = false;
					                }
				    				isPopedWifiList = false;
					                // Dismissing here also interrupts wifiThread through the
					                // dismiss listener.
					                wifiAPDialog.dismiss();
							}

		                });
	                    listAdapter.notifyDataSetChanged();
	                    APlistView.invalidate();
	                    listAdapter.notifyDataSetInvalidated();
	                }
	            });
				try {
					// An interrupt during the sleep clears the interrupt flag, so the break in the
					// catch is what ends the loop when the dialog closes mid-sleep.
					Thread.sleep(5000);  // update per 5 seconds
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}
	
    /**
     * Does nothing once the fragment is detached; otherwise the text is cleared on the UI thread.
     */
    public void clearErrorMsg() {
    	if ( getActivity() == null ) {
    		return;
    	}

    	getActivity().runOnUiThread(new Runnable() {
    		@SuppressLint("NewApi")
    		public void run() {
    			txtConWizardMsg.setText("");
    		}
    	});
    }
    
	public boolean isWifiConnect(Context context) {
    	ConnectivityManager connectivityManager = (ConnectivityManager) context
    			.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo notewokInfo = connectivityManager.getActiveNetworkInfo();
        if (notewokInfo != null) {
        	System.out.println("notewokInfo.getExtraInfo()------->"+notewokInfo.getExtraInfo());
        	WifiInfo currentWifiInfo = wifiAdmin.getCurrentWifiInfo();
        	System.out.println("currentWifiInfo.getSSID()---...........-->"+currentWifiInfo.getSSID());
        	System.out.println("SSID->>>>>>>>>>>"+ssid);
        	String ip = AndroidUtils.intToHostIp(AndroidUtils.getWifiIP(getActivity()));
        	System.out.println("IP->>>>>>>>>>>"+ip);
       // getSSID often returns the SSID wrapped in double quotes, hence the two comparisons.
       return (ip.compareTo("0.0.0.1") != 0)? (currentWifiInfo.getSSID().equals("\"" + ssid + "\"") || currentWifiInfo.getSSID().equals(ssid)): false;
        } else {
        	System.out.println("notewokInfo is null");
        }
        return false;
    }
	
    private void closeOpenWifiProcessDialog(){
    	if(openWifiProcessDialog != null && openWifiProcessDialog.isShowing()){
    		openWifiProcessDialog.dismiss();
    	}
    }
    
    /**
     * The progress dialog is built once and reused later. It is made non-cancelable after show, so
     * only its Cancel button closes it.
     */
    private void popUpOpenWifiProcessDialog() {
    	if(openWifiProcessDialog == null) 
    	{
	    	openWifiProcessDialog = new ProgressDialog(getActivity());
			openWifiProcessDialog.setCancelable(true);
			openWifiProcessDialog.setTitle("Open Wifi");
			openWifiProcessDialog.setMessage("Opening, Please wait...");
			openWifiProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			openWifiProcessDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			openWifiProcessDialog.show();
			openWifiProcessDialog.setCancelable(false);
    	}
    	else
    	{
    		if(!openWifiProcessDialog.isShowing()){
    			openWifiProcessDialog.show();
    		}
    	}
    }
	
    /**
     * The title view is assigned before the thread starts, because the thread's first posted
     * refresh writes to it. That refresh runs on the UI thread after this method returns, by which
     * point wifiAPDialog is set.
     */
    private void popUpWifiListDialog() {
    	View contentview = View.inflate(getActivity(), R.layout.wifi_listview, null);
		
    	View wifiTitle = View.inflate(getActivity(), R.layout.wifilist_title_view, null);
        mTextView_WifiListTitle = (TextView)wifiTitle.findViewById(R.id.textView_wifilist_title);
        
        wifiThread = new SearchWifiThread(contentview);
        wifiThread.start();
        // Custom List View
        wifiAPDialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(wifiTitle)
                .setView(contentview)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which) {
    				    isPopedWifiList = false;
   			            wifiAPDialog.dismiss();
                    }
                })
                .show();
        // Covers both ways the list can close, the Cancel button and an item pick, so the refresh
        // thread always stops.
        wifiAPDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				wifiThread.interrupt();
			}
		});
        // Back and outside touches can't close the list. The two remaining exits both reset
        // isPopedWifiList, which lets the button open the list again.
        wifiAPDialog.setCancelable(false);
    }
    
    /**
     * Runs on a worker thread. If Wi-Fi is off it shows the progress dialog, turns Wi-Fi on and
     * checks every 500 ms until it is enabled. Then it scans and opens the list on the UI thread.
     */
    private void openWifiDialog() {
    	new Thread(new Runnable() {
			@Override
			public void run() {
				if ( wifiAdmin == null ) {
					wifiAdmin = new WifiAdmin(getActivity());
				}

				// open wifi
				if (!wifiAdmin.isEnabled()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							popUpOpenWifiProcessDialog();
						}
					});
					wifiAdmin.openWifi();
					do { // do while
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				    } while (!wifiAdmin.isEnabled());
				}
				
				// scanning for wifi list, up to three times: with no network in range the list
				// opens empty
				int tries = 3;
				// At most three scans: with tries 3 an empty result gives 2, then 1, then 0 and
				// stops. If nothing is found, the list opens empty.
				do {
					wifiAdmin.startScan();
				} while ( wifiAdmin.getWifiList().isEmpty() && --tries > 0);
				
				if ( getActivity() != null ) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeOpenWifiProcessDialog();
							popUpWifiListDialog();
							mScanCount = 0;
						}
					});
				}
			}
		}).start();
    }
	
    /**
     * On a worker thread, posts the 15000 ms (1500 * 10) timeout and connects to the address that
     * AndroidUtils derives from the Wi-Fi state. On success it sends the MAC query, whose reply
     * arrives later in dealReceive; on failure it removes the timeout and shows the error itself.
     */
    private void getDeviceType() {        // to get the remote device address
    	new Thread(new Runnable() {    		
            public void run() {
            	handler.postDelayed(getDeviceTypeTimeoutRunnable, 1500 * 10);
                String hostIp = AndroidUtils.intToHostIp(AndroidUtils.getWifiIP(getActivity()));
                boolean isConnected = tcpClient.connect(hostIp, 5000);
                if ( isConnected ) {
                	tcpClient.sendData(atCMD_GetMAC+"\r");
                } else {
                	showProgressBar(false);
                	showErrorMsg(conErrMsg);
        			handler.removeCallbacks(getDeviceTypeTimeoutRunnable);
                }
            }
        }).start();
    }
    
    /**
     * Safe to call from any thread; it does nothing once the fragment has no activity.
     */
    private void showProgressBar(final boolean yes) {
    	if ( getActivity() == null ) {
    		return;
    	}
    	getActivity().runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
            public void run() {
		        if ( yes ) {
			        progressBar.setVisibility(View.VISIBLE);
		        } else {
			        progressBar.setVisibility(View.GONE);
		        }
			}});
    }
    
    /**
     * Up to 10 rounds, each one turning Wi-Fi on, scanning until results appear, and taking the
     * first SSID that starts with the prefix below, then sleeping one second. A round with Wi-Fi
     * still disabled goes straight to the loop test without sleeping or lowering timeout.
     */
    public void getDeltranWifi() {
    	new Thread(new Runnable() {
			
			int timeout = 10;
			String deltranSSID = null;
			@Override
			public void run() {

				showProgressBar(true);
				
				do {
					 // open wifi
				    wifiAdmin.openWifi();
				   
				    if (wifiAdmin.isEnabled()) {
				        do { // do while
				        	wifiAdmin.startScan();
				        } while ( wifiAdmin.getWifiList().isEmpty() );
				    } else {
				    	continue;
				    }
				    
					List<ScanResult> wifiList = wifiAdmin.getWifiList();
	                for (int i = 0; i < wifiList.size();i++ ) {
	                	if ( wifiList.get(i).SSID.startsWith("Deltran") ) {
	                		deltranSSID = wifiList.get(i).SSID;
	                		break;
	                	}
	                }
	                
	                try {
						Thread.sleep(1000);
						--timeout;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	                
				} while (timeout > 0 && deltranSSID == null );

	            if ( getActivity() == null ) {
			    	return;
			    }
	            getActivity().runOnUiThread(new Runnable() {
	            	public void run() {
	            		// The button text changes only if such a network was found; the progress
	            		// bar is hidden either way.
	            		if ( deltranSSID != null ) {
	            			btnAPList.setText(deltranSSID);
	            		}
	            		showProgressBar(false);
	            	}
	            });
			}
		}).start();
    }
    
    /**
     * Hides the setup layout and shows the congratulation layout on the UI thread.
     */
    public void gotoCongratulation() {
        getActivity().runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                txtDialogTitle.setText("Congratulations!");
                addDeviceLayout.setVisibility(View.GONE);
                congratulationLayout.setVisibility(View.VISIBLE);                    
            }
        });                       
    }	
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setLayout(350,600); // set lager before set position (or else).
		
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color. TRANSPARENT));	

		Window window = getDialog().getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		// Moves the dialog 30 pixels down from its default position.
		wl.y += 30;
		window.setAttributes(wl);
        
		this.itself = this;
		
		view = inflater.inflate(R.layout.dialogfrag_add_device, container, false);

		//create a tcpclient ,to get the device mac and type
        tcpClient = new TcpClient(){

			@Override
			protected void dealReceive(String line) {
		        // The response carries the MAC and the device type, separated by ','.
				Log.i("ContentValues", "Incoming data: "+line);
		        if ( line.startsWith("+OK=MAC") ) {
		        	// Cutting at the first ':' leaves "a4:08:f5:25:d7:dc,charger", which splits
		        	// into the MAC and "charger".
		        	String sub = line.substring(line.indexOf(':')+1); // e.g. +OK=MAC:a4:08:f5:25:d7:dc,charger to charger
		        	// split by ','
			        String[] fields = sub.split(",");
			        if ( fields.length > 1 && fields[1] != null ) {
				        // A type other than charger or monitor leaves ConnectData's type
				        // unchanged, but the query still finishes and the listener is still
				        // called.
				        if ( fields[1].equals("charger") ) {
                                                    ConnectData.setConnectedType(DeviceInfo.DeviceType.CHARGER);
				        } else if ( fields[1].equals("monitor") ) {
                                                    ConnectData.setConnectedType(DeviceInfo.DeviceType.MONITOR);
				        }

				        // Cancels the timeout so that it can't report an error after this success,
				        // then closes the socket and passes the joined SSID on.
				        new Thread(new Runnable() {

							@Override
							public void run() {
								handler.removeCallbacks(getDeviceTypeTimeoutRunnable);
								showProgressBar(false);
								tcpClient.close();
								System.out.println("config-type------------------close");
								mListener.onConnectAP(ssid);
							}
						}).start();
			        }
		        }
			}

        	
        };
        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Also stops the join-polling loop, which checks this flag before each wait.
				isCanceled = true;
				itself.dismiss();
			}
        });

        btnCancel2 = (Button) view.findViewById(R.id.btnCancel2);
        btnCancel2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				itself.dismiss();
			}
        });

        btnContinue = (Button)view.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if ( isConnecting ) {
            		return; // If connecting, please wait to complete.
            	}
            	if ( editTxtWifiPwd.getText() == null || btnAPList.getText() == null ) {
            		return;
            	}
            	// Non-open networks need at least 8 characters; the 8-character "********" marker
            	// passes this check.
            	if ( editTxtWifiPwd.getText().toString().length() < 8 && !isSelectedWifiOPEN ) {
            	    showErrorMsg(pwdErrMsg);
            	    return;
            	}

            	if ( ConnectData.getConnectedSSID() != null ) { // current connected ssid
                    ConnectData.setConnectedSSID(null);
            	}
            	
                    // Clear last time error message
                    clearErrorMsg();

                    mListener.goDisconnectAPServer();

                    ssid = btnAPList.getText().toString();	
                    String pwd = editTxtWifiPwd.getText().toString();	

                    // The marker means a saved network of the same type exists, so the join uses
                    // an empty password. Any other text removes the saved entry for this SSID so
                    // the new password takes effect.
                    if ( editTxtWifiPwd.getText().toString().equals("********") ) {
                    	pwd = "";
                    } else {				    		
                    	WifiConfiguration tempConfig = wifiAdmin.IsExsits(ssid);
                    	if (tempConfig != null) {
                    	    wifiAdmin.removeConfig(tempConfig.networkId);
                    	}
                    }
                    // Open networks are joined with an empty password; a false result means the
                    // join could not be started.
                    boolean isJoinStarted = isSelectedWifiOPEN ? wifiAdmin.connectWifi(ssid,"", 1) : wifiAdmin.connectWifi(ssid,pwd,3);
                    if ( isJoinStarted ) { 
                    	wifiAdmin.getWifiManger().saveConfiguration(); // save the connected wifi AP
                    	
                    	getActivity().runOnUiThread(new Runnable() {									
							@Override
							public void run() {
								showProgressBar(true);
                            	isConnecting = true;
                                new Thread (new Runnable() {							
                                	Activity actvityContext;
                					// Polls once a second with timeout starting at 15000 and
                					// dropping by 1000 per pass. After 15 unconnected checks
                					// timeout reaches 0 and the attempt fails, unless that last
                					// check found the network.
                					int timeout = 15000;
                                	@Override
                                	public void run() {
                						// A missing activity ends the thread at once, without the
                						// clean-up below.
                						while ( !isCanceled ) { // maybe cancel from operater, so stop this task
										try {
											Thread.sleep(1000);
											timeout -= 1000;
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
                						
										actvityContext = getActivity();
										if ( actvityContext == null ) {
											return;
										}
										
										boolean isNeedToUpdate = isWifiConnect(actvityContext);
								        if ( !isNeedToUpdate && timeout > 0 ) {
								        	continue;
								        }

							        // isNeedToUpdate means the phone is on the chosen SSID (even on
							        // the last check), so the device query starts. Otherwise the
							        // attempt has timed out.
							        if ( isNeedToUpdate ) {
							        	ConnectData.setConnectedSSID(ssid);
							        	getDeviceType();
							        } else {

							        	showProgressBar(false);

							        	getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												editTxtWifiPwd.setText("");
											}
										});
                            			showErrorMsg(conErrMsg);
                            		}
									tryConncectTimes++;
									if ( tryConncectTimes > MAX_RETRY_TIME ) {
										tryConncectTimes = 0;
									}
                                    // Lets Continue start another attempt, whether this one
                                    // succeeded or failed.
                                    isConnecting = false;
									break;
                						}
                                	}
                                }).start();
							}
						});
                    } else {
                    	getActivity().runOnUiThread(new Runnable() {									
							@Override
							public void run() {
								editTxtWifiPwd.setText("");
							}
						});
                    	showErrorMsg(conErrMsg);
                    }                	                
            }
        });
               
        btnContinue2 = (Button) view.findViewById(R.id.btnContinue2);
        btnContinue2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				itself.dismiss();	
			}
        });

        // Also created lazily in openWifiDialog if it is still null there.
        wifiAdmin = new WifiAdmin(getActivity());
        
        txtConWizardMsg = (TextView) view.findViewById(R.id.txtConWizardMsg);
        progressBar = (ProgressBar) view.findViewById(R.id.ListProgressBar);
        
        btnAPList = (Button) view.findViewById(R.id.btn_wifiList);
        btnAPList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens only one list at a time; the flag is cleared when that list closes.
				if ( !isPopedWifiList ) {
					isPopedWifiList = true;
					openWifiDialog();
				}
			}
        });
        
        txtDialogTitle = (TextView) view.findViewById(R.id.txtDialogTitle);
        editTxtWifiPwd = (ClearEditText) view.findViewById(R.id.editTxt_WifiPwd);
        addDeviceLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
        congratulationLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
        
        isConnecting = false;
        isPopedWifiList = false;
        // Created on the UI thread, so the device-query timeout posted from worker threads runs on
        // the main thread.
        handler = new Handler();

		AndroidUtils.changeFont(getActivity(), (ViewGroup) view, "fonts/GOTHAMCONDENSED-MEDIUM_1.OTF");
        AndroidUtils.setAutoHideInputMethod(getActivity(), view);
		return view;		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Must be called before Continue is pressed: mListener is used without a null check there and
	 * in dealReceive.
	 */
	public void setAddDeviceConnectListener(addDeviceConnectListener listener) {
		mListener = listener;
	}

	/**
	 * Posts the message to the UI thread, and does nothing once the fragment has no activity.
	 */
	public void showErrorMsg(final String errorMsg) {
		if ( getActivity() == null ) {
    		return;
    	}
		getActivity().runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                txtConWizardMsg.setText(errorMsg);
            }
        });
	}
}
