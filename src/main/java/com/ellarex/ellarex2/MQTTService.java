/*
 * Runs as a bound Android service that links the app to a charger or monitor device, either
 * through an MQTT broker (WAN_MODE) or through client.directConnect on port 5001 (LAN_MODE).
 * connect starts a ConnectThread that sets the port, connects and picks topics; for a charger over
 * WAN it also sends status queries until a reply releases a latch. The thread then broadcasts the
 * outcome as an int flag. startQuery schedules a query every two seconds on the Handler, and each
 * charger tick draws down the shared static queryRespTime, which every status reply refills; when
 * it runs out the link is closed and DEVICE_CANNOT_ACCESS is broadcast. Replies arrive in the
 * anonymous Client's dealPushed, which decodes tagged bytes into calls on whichever listeners are
 * set, while the setters build checksummed frames that sendData pushes on curSendTopic.
 */
package com.ellarex.ellarex2;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ellarex.ellarex2.util.IdentifierUtils;
import com.wilinktech.utils.AndroidUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.buffer.IoBuffer;

import wlt.iot.wifi.mqtt.client.Client;
import wlt.iot.wifi.mqtt.exception.ConnectionException;
import wlt.iot.wifi.mqtt.exception.LSNException;
import wlt.iot.wifi.mqtt.exception.MQTTException;
import wlt.iot.wifi.mqtt.exception.SubscribeException;
import wlt.iot.wifi.mqtt.messages.AbstractMessage;
import wlt.iot.wifi.mqtt.util.Utils;

public class MQTTService extends Service{

	/**
	 * Flags sent as the BROADCAST_FLAG extra. Together with ONLINELIST and ONLINENUM these
	 * constants use each value from 0 to 13 once, so a receiver can switch on the int alone.
	 * WAN_MODE and LAN_MODE also serve as the values of curNetMode.
	 */
	public final static int SERVER_OFF =1;
	public final static int SWITCH_OFF=3;
	public final static int SWITCH_ON=4;
	public final static int SERVER_CONNECTED=5;
	public final static int SERVER_UNCONNECTED=6;
	public final static int SERVER_DISCONNECT=7;
	public final static int SERVER_UNCAUGHT_DISCONNECT=10;
	public final static int ALREADY_CONNECTED=2;
	public final static int DEVICE_CANNOT_ACCESS = 13; 
	public final static int NETWORK_OFF = 0;
	public final static int WAN_MODE = 11;
	public final static int LAN_MODE = 12;
	
	public final static int ONLINELIST=8;
	public final static int ONLINENUM=9;
	
	/**
	 * RECEIVE_ACTION is the intent action that every broadcast call uses, and BROADCAST_FLAG is
	 * the key of its int extra.
	 */
	public static String RECEIVE_ACTION="com.example.ellarex.MQTT_RECEIVER";
	public static String MSG_ACTION="com.example.ellarex.MSG_ACTION";
	public static String TEST_Str="DATA_DATA";
	public static String BROADCAST_FLAG="broadcast_flag";
	/**
	 * Replaced with a new list by dealPushed on each online-list frame (index 3 is -2, index 4 is
	 * 2). client_num holds the count from the last count frame and caps how many entries are read.
	 */
	private ArrayList<String> onlineList;
	private int client_num;
	
	/**
	 * Twelve ASCII zero characters by default; only the deprecated switch frame reads it,
	 * appending its bytes after sourceID.
	 */
	private String targetID="000000000000";
	
	/**
	 * Each *_OFFSET here is one plus the sum of the sizes before it, e.g. CURRENT_OFFSET = 2+1 =
	 * 3, VOLTAGE_OFFSET = 2+3+1 = 6, and so on up to LOWNOISE_OFFSET = 2+3+3+2+2+3+2+3+1 = 21;
	 * dealPushed parses replies with its own local offsets instead.
	 */
	public final static int CHARGE_STATUS_OFFSET=1;
	public final static int CHARGE_STATUS_SIZE=2;
	public final static int CURRENT_OFFSET=CHARGE_STATUS_SIZE+1;
	public final static int CURRENT_SIZE=3;
	public final static int VOLTAGE_OFFSET=CHARGE_STATUS_SIZE+CURRENT_SIZE+1;
	public final static int VOLTAGE_SIZE=3;
	public final static int TYPE_OFFSET=CHARGE_STATUS_SIZE+CURRENT_SIZE+VOLTAGE_SIZE+1;
	public final static int TYPE_SIZE=2;
	public final static int BATTERY_TYPE_OFFSET=CHARGE_STATUS_SIZE+CURRENT_SIZE+VOLTAGE_SIZE+TYPE_SIZE+1;
	public final static int BATTERY_SIZE=2;
	public final static int QUANTITY_OFFSET=CHARGE_STATUS_SIZE+CURRENT_SIZE+VOLTAGE_SIZE+TYPE_SIZE+BATTERY_SIZE+1;
	public final static int QUANTITY_SIZE=3;
	public final static int PERCENT_OFFSET=CHARGE_STATUS_SIZE+CURRENT_SIZE+VOLTAGE_SIZE+TYPE_SIZE+BATTERY_SIZE+QUANTITY_SIZE+1;
	public final static int PERCENT_SIZE=2;
	public final static int SETTING_CURRENT_OFFSET=CHARGE_STATUS_SIZE+CURRENT_SIZE+VOLTAGE_SIZE+TYPE_SIZE+BATTERY_SIZE+QUANTITY_SIZE+PERCENT_SIZE+1;
	public final static int SETTING_CURRENT_SIZE=3;
	public final static int LOWNOISE_OFFSET=CHARGE_STATUS_SIZE+CURRENT_SIZE+VOLTAGE_SIZE+TYPE_SIZE+BATTERY_SIZE+QUANTITY_SIZE+PERCENT_SIZE+SETTING_CURRENT_SIZE+1;
	public final static int LOWNOISE_SIZE=2;
	/**
	 * From here on the offsets are fixed numbers rather than running sums.
	 */
	public final static int REMAINING_TIME_OFFSET=25;
	public final static int REMAINING_TIME_SIZE=3;
	public final static int COUNTDOWN_OFFSET=28;
	public final static int COUNTDOWN_SIZE=3;
	public final static int EXCEPTION_STATUS_OFFSET=23;
	public final static int EXCEPTION_STATUS_SIZE=2;
	public final static int BOOST_ENGINE_STATUS_OFFSET=33;
	public final static int BOOST_ENGINE_STATUS_SIZE=2;

	public final static int MONITOR_STATUS_OFFSET = 31;
	public final static int MONITOR_STATUS_SIZE = 2;
	
	/**
	 * The order here does not match the wire codes; dealPushed maps each status byte explicitly
	 * (for example 1 to ON, 6 to BOOST_COOLDOWN, 10 to BOOST_COMPLETE), so ordinal() cannot stand
	 * in for a code.
	 */
	public enum ChargerStatus{
		ON,OFF,BOOST,FIXING,POWER_SUPPLY,ENGINE_START,ENGINESTART_NOTREADY,
		ENGINESTART_READY,ENGINESTART_COOLDOWN,BOOST_COOLDOWN,BOOST_COMPLETE
	}
	/**
	 * Sent as CHARGE 1, BOOST 2, FIXING 3, POWER_SUPPLY 4, ENGINE_START 5 by
	 * buildChargerSettingWorkingTypeData, which writes each case out rather than using ordinal().
	 */
	public enum ChargerWorkingStatus{
		CHARGE,BOOST,FIXING,POWER_SUPPLY,ENGINE_START
	}
	/**
	 * Wire codes are STANDARD 0, AGM 1, GEL 2, FLOODED 3, LITHIUM 4, CALCIUM 5, so FLOODED and
	 * LITHIUM differ from their ordinals. UNKNOW comes from a status byte of -1 or from an
	 * unlisted byte in a settings reply.
	 */
	public enum BatteryType{
		STANDARD,AGM,GEL,LITHIUM,FLOODED,CALCIUM,UNKNOW
	}
	/**
	 * Mapped from reply bytes 1, 2 and 3 in the battery test settings response; other bytes
	 * produce no callback.
	 */
	public enum BatteryTestResult{
		GOOD,FAIR,BAD
	}
	/**
	 * Matches exception codes 0 to 7 in the same order, as decoded in dealPushed.
	 */
	public enum ChargerExceptionStatus{
		NORMAL,NO_BATTERY,REVERSE,OVER_CURRENT,OVER_VOLTAGE,BATTERY_FAIL,OVER_HEAT,OVER_TIME
	}
	public enum MonitorStatus{
		GOOD,FAIR,BAD
	}
	/**
	 * Reply timeouts in milliseconds. Once connected, ConnectThread copies the WAN or LAN value
	 * into QUERY_RESP_TIMEOUT, startQuery loads that into queryRespTime, and queryRunnable counts
	 * it down by QUERY_INTERVAL per tick.
	 */
	private static final int WAN_QUERY_RESP_TIMEOUT = 15000;
	private static final int LAN_QUERY_RESP_TIMEOUT = 30000;
	private static int QUERY_RESP_TIMEOUT = 15000;
	
	/**
	 * Static, so every instance shares it. Its class-init value is only a starting point, because
	 * startQuery and each status reply overwrite it.
	 */
	private static int queryRespTime = MQTTService.QUERY_RESP_TIMEOUT;
	/**
	 * During a WAN charger connect, discovery waits QUERY_DEVICE_TIMEOUT ms per attempt for up to
	 * MAX_RETRY_TIMES attempts, so it waits at most 4 × 5000 = 20000 ms before giving up.
	 */
	private static int QUERY_DEVICE_TIMEOUT = 5000;
	private static int MAX_RETRY_TIMES =4;
	/**
	 * Called from dealPushed for fields found in a status reply (index 3 is 2, index 4 is -127). A
	 * field is reported only when its tag byte and length check pass, so one reply may trigger any
	 * subset of these callbacks.
	 */
	public interface OnChargerStatusListener{
		public void OnChargerStatu(ChargerStatus status);
		public void OnChargerType(String type);
		public void OnChargerCurrent(float current);
		public void OnChargerVoltage(float voltage);
		public void OnChargerBatteryType(BatteryType battery);
		public void OnChargerChargeQuantity(float quantity);
		public void OnChargerChargePercent(int percent);
		public void OnChargerSettingCurrent(String current);
		public void OnChargerLowNoise(boolean isLowNoise);
		public void OnChargerRemainingChargeTime(int seconds);
		public void OnChargerEngineCoolDownTime(int seconds);
		public void OnChargerEngineCountDownTime(int seconds);
		public void OnChargerBoostCountDownTime(int seconds);
		public void OnChargerBoostCoolDownTime(int seconds);
		public void OnChargeExceptionStatus(ChargerExceptionStatus status);
	}
	/**
	 * Called with the two bytes after tag 13 at offset 35 of a status reply, read as a big-endian
	 * short and scaled by 16/1023.
	 */
	public interface OnMonitorStatusListener{
		public void OnMonitorStatus(float monitorStatus);
	}
	/**
	 * Called from dealPushed for settings replies (index 3 is 3); the sub byte at index 4 chooses
	 * one callback per reply.
	 */
	public interface OnChargerSettingListener{
		public void onSettingWorkingTypeResponse(int typeID);
		public void OnSettingCurrentResponse(int current);
		public void OnSettingBatteryTypeResponse(BatteryType battery);
		public void OnSettingONResponse(boolean isEnabled);
		public void OnSettingChargeTimeResponse(int alreadyTime, int setTime);
		public void OnSettingLowNoiseResponse(boolean enable);
		public void OnBatteryTestResult(BatteryTestResult result);
		public void OnQuantityTestResult(int quantity);
	}
	/**
	 * Created with the service, so queryRunnable runs on the looper of the thread that constructs
	 * the service, not on ConnectThread.
	 */
	private Handler handler = new Handler();
	/**
	 * Stops polling before closing so that a pending queryRunnable cannot send through the closed
	 * client. Listeners stay set, so a later connect reports to the same ones.
	 */
	public void Disconnect(){
		stopQuery();
		close();
		this.isConnected=false;
		broadcast(SERVER_DISCONNECT);
	}
	
	/**
	 * Takes effect for the next decoded reply. While this is null, dealPushed drops settings
	 * replies before decoding them.
	 */
	public void SetOnChargerSettingListener(OnChargerSettingListener chargerSettingListener){
		this.chargerSettingListener=chargerSettingListener;
	}
	
	/**
	 * dealPushed returns early on every status reply while this listener is null, even before
	 * refilling queryRespTime or releasing the discovery latch. Set it before connect, or WAN
	 * charger discovery never sees a reply and polling times out.
	 */
	public void SetOnChargerStatusListener(OnChargerStatusListener chargerStatusListener){
		this.chargerStatusListener=chargerStatusListener;
	}
	/**
	 * dealPushed calls this listener directly whenever a status reply carries tag 13 at offset 35,
	 * so it has to be set by the time such replies arrive.
	 */
	public void SetOnMonitorStatusListenr(OnMonitorStatusListener monitorStatusListener){
		this.monitorStatusListener=monitorStatusListener;
	}
	/**
	 * Sends an app-wide broadcast with RECEIVE_ACTION and the flag under BROADCAST_FLAG. It is
	 * called from ConnectThread, queryRunnable and dealPushed as well as from the service's public
	 * methods.
	 */
	public void broadcast(int flag)
    {
        final Intent intent = new Intent(RECEIVE_ACTION);
        intent.putExtra(BROADCAST_FLAG, flag);
        sendBroadcast(intent);
    }
	
	//has no effect on a running connect thread
	public void cancelConnect(){
	}
	/**
	 * Pushes one status query like queryChargerStatus, but reports the outcome: true once push
	 * returns, false after an LSNException. On that exception the link is closed and marked down,
	 * and SERVER_UNCAUGHT_DISCONNECT is broadcast only when sendBroadcast is true.
	 */
	public boolean checkAPServer(boolean sendBroadcast){
		final IoBuffer queryData=buildChargerQueryData();
		try{
			client.push(curSendTopic,AbstractMessage.QOSType.MOST_ONE, queryData.array(), false);
			return true;
		}catch(LSNException ex){
			close();
			isConnected=false;
			if(sendBroadcast)
				broadcast(SERVER_UNCAUGHT_DISCONNECT);
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Performs one connect attempt off the caller's thread. It ends by broadcasting NETWORK_OFF if
	 * the WAN ping fails, and otherwise SERVER_CONNECTED or SERVER_UNCONNECTED according to the
	 * final isConnected.
	 */
	class ConnectThread extends Thread{
		@Override
		public void run() {
			boolean isSuccess=false;
			// The device type from ConnectData chooses both the topic prefix and the WAN branch
			// below; any other type leaves "none".
			String devicetype="none";
			if(ConnectData.getConnectedType()==DeviceInfo.DeviceType.CHARGER)
				devicetype="charger";
			else if(ConnectData.getConnectedType()==DeviceInfo.DeviceType.MONITOR)
				devicetype="monitor";
			
			// WAN path: reachability is checked with AndroidUtils.ping first. If that fails the
			// thread returns after NETWORK_OFF, so no SERVER_UNCONNECTED follows.
			if(curNetMode==WAN_MODE){
				client.setPortNum(constant.SERVER_PORT);
				isSuccess=AndroidUtils.ping();
				if(isSuccess==false){
					broadcast(NETWORK_OFF);
					return;
				}
				//set clientID
				String temPhoneid = IdentifierUtils.identifierForLong(MyApplication.getApplicationState().getUser().channelId);
				Log.i("MQTTService:909: ", "uid: "+temPhoneid);
				// The client ID is "clientid" followed by the identifier built from the user's
				// channelId. sourceID is later cut from these bytes starting at index 8, right
				// after the eight-character prefix.
				client.setClientID("clientid" + temPhoneid );

				// Any exception from connect, whatever its type, is only logged and counted as a
				// failed connect.
				try{
					isSuccess = client.connect();
				}catch(Exception ex){
					ex.printStackTrace();
					if (ex instanceof LSNException) {
						if((ex instanceof ConnectionException))
						{
						}
						else if((ex instanceof SubscribeException))
						{
						}
					}else if(ex instanceof MQTTException){
						
					}
					isSuccess=false;
				} 
				if(isSuccess){
					// A monitor counts as connected as soon as the broker connect succeeds; no
					// discovery query is sent.
					if( devicetype.equals("monitor")){
						MQTTService.this.sourceID= Utils.subBytes(client.getClientID().getBytes(),8,12);
						MQTTService.this.isConnected=true;
						QUERY_RESP_TIMEOUT=WAN_QUERY_RESP_TIMEOUT;
					}
					else if( devicetype.equals("charger")){
						// The receive topic is charger/<device id>/<own id> and the send topic is
						// the reverse. When there is no stored device ID, both topics keep their
						// previous values.
						final String clientid=ConnectData.getConnectedClientID();
						if(clientid!=null){
							final String publicID=IdentifierUtils.identifierForLong(MyApplication.getApplicationState().getUser().channelId);
							subscribe(devicetype+"/"+clientid+"/"+publicID);
							setPublicTopic(devicetype+"/"+publicID+"/"+clientid);
						}
						
						boolean isFound=false;
						int i;
						// Discovery: each attempt creates a fresh latch before sending a query.
						// dealPushed counts it down on a status reply while isConnected is still
						// false, which releases this wait, and the loop breaks on the first reply.
						// For example, a reply to the second query ends the loop with i = 1.
						for(i=0;i<MAX_RETRY_TIMES;i++){
							findDeviceCountdownlatch =new CountDownLatch(1);
							queryChargerStatus();
							try {
								isFound=findDeviceCountdownlatch.await(QUERY_DEVICE_TIMEOUT, TimeUnit.MILLISECONDS);
							} catch (InterruptedException e) {
								e.printStackTrace();
								isFound=false;
							}
							if(isFound)
								break;
						}
						//查找设备超时
						if(i>=MAX_RETRY_TIMES){
							// i only reaches MAX_RETRY_TIMES when all four waits have timed out;
							// the broker link just opened is then dropped and the attempt reports
							// SERVER_UNCONNECTED.
							client.disconnect();
							MQTTService.this.isConnected=false;
							
						}else{
							// Twelve bytes from index 8 of the client ID become sourceID, and the
							// WAN reply timeout is selected for polling.
							MQTTService.this.sourceID= Utils.subBytes(client.getClientID().getBytes(),8,12);
							MQTTService.this.isConnected=true;
							QUERY_RESP_TIMEOUT=WAN_QUERY_RESP_TIMEOUT;
						}
						
					}else{
						// An unrecognised device type disconnects the broker link that was just
						// opened and reports failure.
						try {
							throw new Exception("wrong type of device");
						} catch (Exception e) {
							e.printStackTrace();
							client.disconnect();
							MQTTService.this.isConnected=false;
						}
					}
					
				}else{
					MQTTService.this.isConnected=false;
				}
			}else if(curNetMode==LAN_MODE){
				// LAN path: connect directly on port 5001. Nothing is subscribed, and the send
				// topic is just the device type string.
				client.setPortNum(5001);
				try{
					isSuccess = client.directConnect();
				}catch(Exception ex){
					ex.printStackTrace();
					isSuccess=false;
				}
				// The send topic is set whether or not the direct connect succeeded.
				setPublicTopic(devicetype);
				if(isSuccess){	
					// In LAN mode sourceID is twelve ASCII '0' bytes rather than part of a client
					// ID, and the longer LAN reply timeout is selected.
					MQTTService.this.sourceID=new byte[]{0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30}; 
					MQTTService.this.isConnected=true;
					QUERY_RESP_TIMEOUT=LAN_QUERY_RESP_TIMEOUT;
				}else{
					MQTTService.this.isConnected=false;
				}
			}
			
			// Every branch above that does not return early reaches this point; the broadcast
			// reflects the isConnected value those branches set.
			if(MQTTService.this.isConnected){
				broadcast(SERVER_CONNECTED);	
			}else{
				broadcast(SERVER_UNCONNECTED);
			}
		}		
	}
	/**
	 * Sends a single query when run. Unlike queryRunnable, it neither reschedules itself nor
	 * touches queryRespTime.
	 */
	final Runnable queryDeamon=new Runnable(){
		public void run(){
			MQTTService.this.queryChargerStatus();
		};
	};
	
	//receive data error timeout
	Runnable respTimeoutRunnable=new Runnable(){
		// Tears the link down the same way queryRunnable does when its countdown runs out, then
		// reports DEVICE_CANNOT_ACCESS.
		public void run(){
			MQTTService.this.close();
			MQTTService.this.isConnected=false;
			broadcast(DEVICE_CANNOT_ACCESS);
		}
	};	
	//query data
	private static final int QUERY_INTERVAL=2000;
	/**
	 * Polling tick, run every QUERY_INTERVAL ms after startQuery. Each charger tick subtracts 2000
	 * from queryRespTime before querying, and a status reply refills it. With 15000 and no replies
	 * the value goes 13000, 11000 … 1000, -1000, so the ninth tick, 18 s in, closes the link. With
	 * the LAN value of 30000, the sixteenth tick at 32 s sees 0 and closes. Monitors never count
	 * down.
	 */
	Runnable queryRunnable=new Runnable(){
		public void run(){
			
			// Returning here skips the postDelayed below, so polling stays stopped after a timeout
			// until startQuery is called again.
			if(queryRespTime<=0){
				MQTTService.this.close();
				MQTTService.this.isConnected=false;
				broadcast(DEVICE_CANNOT_ACCESS);
				return;
			}
			if(ConnectData.getConnectedType() == DeviceInfo.DeviceType.CHARGER){
				//countdown for receive response data exception
				MQTTService.queryRespTime-=QUERY_INTERVAL;
			}

			queryChargerStatus();
			
			// Reschedules itself; the chain ends only through stopQuery's removeCallbacks or the
			// timeout branch above.
			handler.postDelayed(MQTTService.this.queryRunnable, QUERY_INTERVAL);	
		}
	};
	/**
	 * Built once by initClient in onCreate. connect only changes its hostname and ConnectThread
	 * its port, so the same instance and its decoding flags serve every reconnect.
	 */
	private Client client;
	
	/**
	 * sendData publishes on curSendTopic. A WAN close resets both topics to "topic", and they are
	 * set again when a charger connects over WAN or any device over LAN.
	 */
	private String curRecvTopic="charger/000000000000/000000000000";
	private String curSendTopic="charger/000000000000/000000000000";
	/**
	 * Zero until the first connect. That matches neither mode, so close does nothing before then.
	 */
	private int curNetMode;
	private ConnectThread conThread;
	/**
	 * Set by ConnectThread and cleared on every failure path. dealPushed reads it to tell
	 * discovery replies apart from normal status replies.
	 */
	private boolean isConnected;
	/**
	 * Prefix bytes of the deprecated switch frame. It is set only on a successful connect, so it
	 * is null before then.
	 */
	private byte[] sourceID;
	private OnChargerStatusListener chargerStatusListener;
	private OnMonitorStatusListener monitorStatusListener;
	private OnChargerSettingListener chargerSettingListener;
	/**
	 * Replaced by ConnectThread for each discovery attempt and counted down by dealPushed; it
	 * stays null until the first WAN charger connect.
	 */
	private CountDownLatch findDeviceCountdownlatch;
	
	private final static int INIT_INDEX=0;
	
	/**
	 * Returned from onBind so that a bound caller in the same process can reach the service object
	 * and call its methods directly.
	 */
	public class MQTTBinder extends Binder{
		public MQTTService getService(){
			return MQTTService.this;
		}
	}
	/*****
	 * Charger Q_Data
	 * @return
	 */
	private IoBuffer buildChargerQueryData(){
		// A fixed six-byte query frame. The buffer is allocated at exactly that size because
		// callers send array(), the backing array, rather than the flipped range.
		IoBuffer queryData=IoBuffer.allocate(6);
		queryData.put(new byte[]{(byte)0xAA,0x55,0x02,0x02,0x01,0x05});
		queryData.flip();
		return queryData;
	}
	/************
	 *set the batterytype of the charger 
	 **************/
	private IoBuffer buildChargerSettingBatteryTypeData(BatteryType batteryType){
		// Frame layout: two header bytes, four setting bytes, then one checksum byte from
		// AndroidUtils.getCheckSum over the setting bytes, for 2+4+1 = 7 bytes.
		final IoBuffer iobuffer = IoBuffer.allocate(7);
		iobuffer.put(new byte[]{(byte)0xAA,0x55});
		
		final IoBuffer settingBuffer = IoBuffer.allocate(4);
		settingBuffer.put(new byte[]{0x03,0x03,0x03});
		// These battery codes match the ones dealPushed decodes in both status replies and
		// settings replies.
		switch(batteryType){
			case FLOODED:
				settingBuffer.put(new byte[]{0x03});
				break;
			case STANDARD:
				settingBuffer.put(new byte[]{0x00});
				break;
			case CALCIUM:
				settingBuffer.put(new byte[]{0x05});
				break;
			case LITHIUM:
				settingBuffer.put(new byte[]{0x04});
				break;
			case AGM:
				settingBuffer.put(new byte[]{0x01});
				break;
			case GEL:
				settingBuffer.put(new byte[]{0x02});
				break;
			default:
				break;
		}
		settingBuffer.flip();
		// The checksum reads settingBuffer.array() directly, so the position change caused by
		// copying it into iobuffer does not affect the checksum.
		iobuffer.put(settingBuffer);
		iobuffer.put(AndroidUtils.getCheckSum(settingBuffer.array(),4));
		iobuffer.flip();
		return iobuffer;
	}
	
	private IoBuffer buildChargerSettingWorkingTypeData(ChargerWorkingStatus workingType, boolean enable, int interval){
		// Same layout as the battery frame but with six setting bytes, 2+6+1 = 9. After the three
		// fixed bytes come the working-type code, an enable byte of 1 or 0, and the interval byte.
		final IoBuffer iobuffer = IoBuffer.allocate(9);
		iobuffer.put(new byte[]{(byte)0xAA,0x55});
		
		final IoBuffer settingBuffer = IoBuffer.allocate(6);
		settingBuffer.put(new byte[]{0x05,0x03,0x08});
		switch(workingType){
			case CHARGE:
				settingBuffer.put(new byte[]{0x01});
				break;
			case POWER_SUPPLY:
				settingBuffer.put(new byte[]{0x04});
				break;
			case FIXING:
				settingBuffer.put(new byte[]{0x03});
				break;
			case BOOST:
				settingBuffer.put(new byte[]{0x02});
				break;
			case ENGINE_START:
				settingBuffer.put(new byte[]{0x05});
				break;
			default:
				break;
		}
		if(enable)
			settingBuffer.put(new byte[]{0x01});
		else
			settingBuffer.put(new byte[]{0x00});
		//non-positive interval falls back to 120
		settingBuffer.put(new byte[]{(byte)(interval<=0?120:interval)});
		// The byte cast keeps only the interval's low eight bits, so 200 goes out as 0xC8 and 300
		// as 0x2C.
		settingBuffer.flip();
		iobuffer.put(settingBuffer);
		iobuffer.put(AndroidUtils.getCheckSum(settingBuffer.array(),6));
		iobuffer.flip();
		return iobuffer;
	}
	
	private IoBuffer buildChargerSettingCurrentData(int current){
		// Layout is 2+5+1 = 8 bytes: three fixed bytes, the current's low eight bits, and a zero
		// byte. Only 0–255 survives the mask, so 260 is sent as 4.
		final IoBuffer iobuffer = IoBuffer.allocate(8);
		iobuffer.put(new byte[]{(byte)0xAA,0x55});
		
		final IoBuffer settingBuffer = IoBuffer.allocate(5);
		settingBuffer.put(new byte[]{0x04,0x03,0x02});
		byte subFlag=(byte)(current&0xff);
		settingBuffer.put(new byte[]{subFlag});
		settingBuffer.put(new byte[]{0x00});
		settingBuffer.flip();
		iobuffer.put(settingBuffer);
		iobuffer.put(AndroidUtils.getCheckSum(settingBuffer.array(),5));
		iobuffer.flip();
		return iobuffer;
	}
	/************
	 *  databyte:
	 *  		a.clientID bytes
	 *  		b.targetID bytes
	 *  		c.on/off flag
	 ************/
	@Deprecated
	private IoBuffer buildChargerSettingSwitchData(boolean onroff,byte[] clientID,String targetID){
		// An unchecksummed frame: the clientID bytes, then targetID's bytes in the platform
		// charset, then a seven-byte switch frame. With 12-byte IDs that totals 12+12+7 = 31, the
		// allocated size.
		final IoBuffer iobuffer = IoBuffer.allocate(31);
		iobuffer.put(clientID);
		iobuffer.put(targetID.getBytes());
		if(onroff)
			iobuffer.put(new byte[]{(byte)0xAA,0x55,0x03,0x03,0x01,0x01,0x08});
		else
			iobuffer.put(new byte[]{(byte)0xAA,0x55,0x03,0x03,0x01,0x00,0x07});
		iobuffer.flip();
		return iobuffer;
		
	}
	
	/**
	 * Returns at once, and the outcome arrives later as a broadcast from ConnectThread. When
	 * already connected, it only broadcasts ALREADY_CONNECTED.
	 */
	public void connect(String ip,int netMode){
		if(isConnected){
			broadcast(ALREADY_CONNECTED);
			return;
		}	
		//the running connect thread answers this call too
		if(conThread!=null&&conThread.isAlive())
			return;
		
		
		// Hostname and mode must be set before the thread starts, because run reads curNetMode and
		// the client connects to this host.
		client.setHostname(ip);

		this.curNetMode=netMode;

		conThread=new ConnectThread();
		conThread.start();
		
	}
	
	public String getClientID(){
		return client.getClientID();
	}
	
	public int getNetMode(){
		return curNetMode;
	}
	
	/**
	 * Reuses the hostname stored on the client and the last mode, with the same early returns as
	 * connect.
	 */
	public void reconnect(){
		final String ip=client.getHostname();

		connect(ip,this.curNetMode);
	}

	/**
	 * curRecvTopic is updated before subscribing, so it records the topic even if the subscribe
	 * fails. Any failure closes the link and broadcasts SERVER_UNCAUGHT_DISCONNECT.
	 */
	public void subscribe(String topic){
		try{
			curRecvTopic=topic;
			client.subscribe(topic);	
		}catch(Exception ex){
			close();
			isConnected=false;
			broadcast(SERVER_UNCAUGHT_DISCONNECT);
			ex.printStackTrace();
		}	
	}

	/**
	 * Takes effect for the next sendData; a WAN close resets it to "topic".
	 */
	public void setPublicTopic(String topic){
		this.curSendTopic=topic;
	}
	
	/**
	 * Publishes at most once, without retain, on curSendTopic. An LSNException closes the link,
	 * clears isConnected and broadcasts SERVER_UNCAUGHT_DISCONNECT, and the caller sees no error.
	 */
	public void sendData(byte[] data){
		try {
			client.push(curSendTopic,AbstractMessage.QOSType.MOST_ONE, data, false);	
		} catch (LSNException ex) {
			close();
			isConnected=false;
			broadcast(SERVER_UNCAUGHT_DISCONNECT);
			ex.printStackTrace();
		} 
	}
	
	/**
	 * Used both for discovery inside ConnectThread and for each polling tick.
	 */
	public void queryChargerStatus(){
		IoBuffer iobuffer=buildChargerQueryData();
		sendData(iobuffer.array());
	}
	
	/**
	 * The countdown is loaded after posting, but the first tick runs only QUERY_INTERVAL ms later
	 * on the Handler, so it sees the new value. Calling this twice posts two chains that draw down
	 * the same counter.
	 */
	public void startQuery(){
		handler.postDelayed(queryRunnable, QUERY_INTERVAL);
		MQTTService.queryRespTime=QUERY_RESP_TIMEOUT;
	}
	public void stopQuery(){
		// removeCallbacks drops every pending post of queryRunnable, so this ends all chains at
		// once.
		handler.removeCallbacks(queryRunnable);
	}
	@Deprecated
	public void switchCharger(boolean onroff){
		IoBuffer ioBuffer=buildChargerSettingSwitchData(onroff,sourceID,targetID);
		sendData(ioBuffer.array());
	}
	/**
	 * Each setter builds its frame and sends it through sendData; the device's reply arrives later
	 * through chargerSettingListener.
	 */
	public void setChargerBatteryType(BatteryType battery){
		IoBuffer ioBuffer=buildChargerSettingBatteryTypeData(battery);	
		sendData(ioBuffer.array());
	}
	public void setChargerCurrent(int current){
		IoBuffer ioBuffer=buildChargerSettingCurrentData(current);
		sendData(ioBuffer.array());
	}
	public void setChargerWorkType(ChargerWorkingStatus workingType, boolean enable, int interval){
		IoBuffer ioBuffer=buildChargerSettingWorkingTypeData(workingType, enable, interval);
		sendData(ioBuffer.array());
	}
	/**
	 * Read only by the deprecated switchCharger.
	 */
	public void setTargetClientID(String targetClientID){
		targetID=targetClientID;
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Creates a new binder for each bind, and each one returns this same service instance.
		return new MQTTBinder();
	}

	@Override
	public void onCreate() {
		// The client must exist before anything calls connect or close, so it is built first.
		initClient();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Polling is stopped first so that no tick runs against a closed client.
		stopQuery();
		close();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Closes according to the current mode: WAN closes the broker link and resets both topics to
	 * "topic", LAN calls directClose, and mode 0 does nothing. It leaves isConnected unchanged, so
	 * callers clear it.
	 */
	private void close(){
		if(curNetMode==WAN_MODE){
			client.close();
			curRecvTopic="topic";
			curSendTopic="topic";
		}else if(curNetMode==LAN_MODE){
			client.directClose();
		}
	}
	
	/***
	 * create the MQTT client
	 **/
	private void initClient(){
		// Hostname and port start empty and are set by connect and ConnectThread. The anonymous
		// subclass keeps three flags describing the last status across replies.
		client= new Client("",0){
			private boolean isBoostStarted=false;
			private boolean isEngineStarted=false;
			private boolean isBoostOn=false;
				// Decodes each pushed payload by its byte at index 3: -2 is online-client info, 2
				// with -127 at index 4 is a status reply, and 3 is a settings reply. Any other
				// payload, or one under five bytes, is ignored after being printed as hex.
				@Override

				protected void dealPushed(String topic,final byte[] data) {
					int num=0;
					
					System.out.println(Utils.bytesToHexString(data));
					if(data.length<5)
						return;
					//online client count and list
					if(data[3]==-2){
						// Count frame: index 28 must hold 1, and bytes 29–32 form a big-endian
						// int, so 00 00 00 05 gives 5 clients.
						if(data.length>32&&data[28]==1){
							byte[] numbyte=new byte[]{data[29],data[30],data[31],data[32]};
							MQTTService.this.client_num=AndroidUtils.big_bytesToInt(numbyte);
							MQTTService.this.broadcast(ONLINENUM);
						}
						// List frame: 12-byte entries from index 29 are read until client_num
						// entries or the end of the payload. With client_num 3 and 65 bytes, the
						// entries start at 29, 41 and 53. client_num may come from an earlier
						// count frame.
						if(data[4]==2){
							MQTTService.this.onlineList=new ArrayList<String>();
							String tem="";
							for(int j=29;num<MQTTService.this.client_num&&j+12<=data.length;j+=12,num++){
								
								byte[] temByte= Utils.subBytes(data, j, 12);
								tem=new String(temByte);
								MQTTService.this.onlineList.add(tem);
							}
							MQTTService.this.broadcast(ONLINELIST);
							System.out.println(MQTTService.this.onlineList);
						
						}
						return;
					}
					if(data[3]==2
					&&data[4]==-127){
						if(MQTTService.this.chargerStatusListener==null)
							return;
						// Any status reply refills the polling countdown, even one that carries no
						// fields.
						MQTTService.queryRespTime=QUERY_RESP_TIMEOUT;
						// During ConnectThread's discovery isConnected is still false, so the
						// reply only releases the latch and nothing is decoded.
						if(MQTTService.this.isConnected==false){
							MQTTService.this.findDeviceCountdownlatch.countDown();//success find device( query available device)
							return;
						}
						//exception status
						final int EXCEPTION_FLAG_OFFSET=27;
						// Each field is a tag byte at a fixed offset followed by one to three
						// value bytes. Tags 1 to 13 tile bytes 5 to 37 in order (status 5–6,
						// current 7–9, voltage 10–12 … monitor 35–37). A field is read only when
						// its tag matches and the payload reaches its last byte. Exception codes
						// outside 0–7 produce no callback.
						if(data.length>EXCEPTION_FLAG_OFFSET+1&&data[EXCEPTION_FLAG_OFFSET]==10){
							switch(data[EXCEPTION_FLAG_OFFSET+1]){
								case 0:
									MQTTService.this.chargerStatusListener.OnChargeExceptionStatus(ChargerExceptionStatus.NORMAL);
									break;
								case 1:
									MQTTService.this.chargerStatusListener.OnChargeExceptionStatus(ChargerExceptionStatus.NO_BATTERY);
									break;
								case 2:
									MQTTService.this.chargerStatusListener.OnChargeExceptionStatus(ChargerExceptionStatus.REVERSE);
									break;
								case 3:
									MQTTService.this.chargerStatusListener.OnChargeExceptionStatus(ChargerExceptionStatus.OVER_CURRENT);
									break;
								case 4:
									MQTTService.this.chargerStatusListener.OnChargeExceptionStatus(ChargerExceptionStatus.OVER_VOLTAGE);
									break;
								case 5:
									MQTTService.this.chargerStatusListener.OnChargeExceptionStatus(ChargerExceptionStatus.BATTERY_FAIL);
									break;
								case 6:
									MQTTService.this.chargerStatusListener.OnChargeExceptionStatus(ChargerExceptionStatus.OVER_HEAT);
									break;
								case 7:
									MQTTService.this.chargerStatusListener.OnChargeExceptionStatus(ChargerExceptionStatus.OVER_TIME);
									break;
							}
						}
						
						//charge status
						final int CHARGER_FLAG_OFFSET=5;
						// Besides reporting the status, each case sets the three flags. Only BOOST
						// and BOOST_COMPLETE set the boost flags, and only ENGINE_START sets the
						// engine flag. Codes outside 0–10 change nothing.
						if(data.length>CHARGER_FLAG_OFFSET+1&&data[CHARGER_FLAG_OFFSET]==1){
							switch(data[CHARGER_FLAG_OFFSET+1]){
								
								case 1:
									MQTTService.this.chargerStatusListener.OnChargerStatu(ChargerStatus.ON);
									isBoostStarted=false;
									isEngineStarted=false;
									isBoostOn=false;
									break;
								case 0:
									MQTTService.this.chargerStatusListener.OnChargerStatu(ChargerStatus.OFF);
									isBoostStarted=false;
									isEngineStarted=false;
									isBoostOn=false;
									break;
								case 2:
									MQTTService.this.chargerStatusListener.OnChargerStatu(ChargerStatus.BOOST);
									isBoostStarted=true;
									isEngineStarted=false;
									isBoostOn=true;
									break;
								case 3:
									MQTTService.this.chargerStatusListener.OnChargerStatu(ChargerStatus.FIXING);
									isBoostStarted=false;
									isEngineStarted=false;
									isBoostOn=false;
									break;
								case 4:
									MQTTService.this.chargerStatusListener.OnChargerStatu(ChargerStatus.POWER_SUPPLY);
									isBoostStarted=false;
									isEngineStarted=false;
									isBoostOn=false;
									break;
								case 5:
									MQTTService.this.chargerStatusListener.OnChargerStatu(ChargerStatus.ENGINE_START);
									isBoostStarted=false;
									isEngineStarted=true;
									isBoostOn=false;
									break;
								case 6:
									MQTTService.this.chargerStatusListener.OnChargerStatu(ChargerStatus.BOOST_COOLDOWN);
									isBoostStarted=false;
									isEngineStarted=false;
									isBoostOn=false;
									break;
								case 7:
									MQTTService.this.chargerStatusListener.OnChargerStatu(ChargerStatus.ENGINESTART_NOTREADY);
									isBoostStarted=false;
									isEngineStarted=false;
									isBoostOn=false;
									break;
								case 8:
									MQTTService.this.chargerStatusListener.OnChargerStatu(ChargerStatus.ENGINESTART_READY);
									isBoostStarted=false;
									isEngineStarted=false;
									isBoostOn=false;
									break;
								case 9:
									MQTTService.this.chargerStatusListener.OnChargerStatu(ChargerStatus.ENGINESTART_COOLDOWN);
									isBoostStarted=false;
									isEngineStarted=false;
									isBoostOn=false;
									break;
								case 10:
									MQTTService.this.chargerStatusListener.OnChargerStatu(ChargerStatus.BOOST_COMPLETE);
									isBoostStarted=true;
									isEngineStarted=false;
									isBoostOn=true;
							}
						}
						
						//current status
						final int CHARGER_CURRENT_FLAG_OFFSET=7;
						// The two value bytes are combined by little_bytesToInt and divided by
						// 100, so a value of 1250 gives 12.5; 65535 or more is reported as -1.
						if(data.length>CHARGER_CURRENT_FLAG_OFFSET+2&&data[CHARGER_CURRENT_FLAG_OFFSET]==2){
							int current=AndroidUtils.little_bytesToInt(new byte[]{data[CHARGER_CURRENT_FLAG_OFFSET+1],data[CHARGER_CURRENT_FLAG_OFFSET+2]});
							if(current>=65535){
								MQTTService.this.chargerStatusListener.OnChargerCurrent(-1);
							}else{
								MQTTService.this.chargerStatusListener.OnChargerCurrent(current/100f);
							}
						}
						
						//voltage status
						final int CHARGER_VOLTAGE_FLAG_OFFSET=10;
						// Same pattern, divided by 10: 136 gives 13.6, and 65535 or more gives -1.
						if(data.length>CHARGER_VOLTAGE_FLAG_OFFSET+2&&data[CHARGER_VOLTAGE_FLAG_OFFSET]==3){
							int voltage=AndroidUtils.little_bytesToInt(new byte[]{data[CHARGER_VOLTAGE_FLAG_OFFSET+1],data[CHARGER_VOLTAGE_FLAG_OFFSET+2]});
							if(voltage>=65535){
								MQTTService.this.chargerStatusListener.OnChargerVoltage(-1);
							}else{
								MQTTService.this.chargerStatusListener.OnChargerVoltage(voltage/10f);
							}
						}
						//type status
						final int CHARGER_TYPE_FLAG_OFFSET=13;
						// Codes 11, 14 and 15 give "auto", "moto" and "marine", -1 gives "-", and
						// codes outside the listed set produce no callback.
						if(data.length>CHARGER_TYPE_FLAG_OFFSET+1&&data[CHARGER_TYPE_FLAG_OFFSET]==4){
							switch(data[CHARGER_TYPE_FLAG_OFFSET+1]){
								case 1:
									MQTTService.this.chargerStatusListener.OnChargerType("");
									break;
								case 2:
									MQTTService.this.chargerStatusListener.OnChargerType("");
									break;
								case 3:
									MQTTService.this.chargerStatusListener.OnChargerType("");
									break;
								case 4:
									MQTTService.this.chargerStatusListener.OnChargerType("");
									break;
								case 5:
									MQTTService.this.chargerStatusListener.OnChargerType("");
									break;
								case 6:
									MQTTService.this.chargerStatusListener.OnChargerType("");
									break;
								case 7:
									MQTTService.this.chargerStatusListener.OnChargerType("");
									break;
								case 8:
									MQTTService.this.chargerStatusListener.OnChargerType("");
									break;
								case 9:
									MQTTService.this.chargerStatusListener.OnChargerType("");
									break;
								case 10:
									MQTTService.this.chargerStatusListener.OnChargerType("");
									break;
								case 12:
									MQTTService.this.chargerStatusListener.OnChargerType("");
									break;
								case 11:
									MQTTService.this.chargerStatusListener.OnChargerType("auto");
									break;
								case 14:
									MQTTService.this.chargerStatusListener.OnChargerType("moto");
									break;
								case 15:
									MQTTService.this.chargerStatusListener.OnChargerType("marine");
									break;
								case 13:
									MQTTService.this.chargerStatusListener.OnChargerType("");
									break;
								case 16:
									MQTTService.this.chargerStatusListener.OnChargerType("");
									break;
								case -1:
									MQTTService.this.chargerStatusListener.OnChargerType("-");
									break;
							}
						}
						
						//batterytype
						final int BATTERY_TYPE_FLAG_OFFSET=15;
						// Codes match the battery-type frame; -1 reports UNKNOW, and unlisted
						// codes report nothing.
						if(data.length>BATTERY_TYPE_FLAG_OFFSET+1&&data[BATTERY_TYPE_FLAG_OFFSET]==5){
							switch(data[BATTERY_TYPE_FLAG_OFFSET+1]){
								case 0:
									MQTTService.this.chargerStatusListener.OnChargerBatteryType(BatteryType.STANDARD);
									break;
								case 1:
									MQTTService.this.chargerStatusListener.OnChargerBatteryType(BatteryType.AGM);
									break;
								case 2:
									MQTTService.this.chargerStatusListener.OnChargerBatteryType(BatteryType.GEL);
									break;
								case 4:
									MQTTService.this.chargerStatusListener.OnChargerBatteryType(BatteryType.LITHIUM);
									break;
								case 3:
									MQTTService.this.chargerStatusListener.OnChargerBatteryType(BatteryType.FLOODED);
									break;
								case 5:
									MQTTService.this.chargerStatusListener.OnChargerBatteryType(BatteryType.CALCIUM);
									break;
								case -1:
									MQTTService.this.chargerStatusListener.OnChargerBatteryType(BatteryType.UNKNOW);
									break;
							}
						}
						
						//quantity
						final int QUANTITY_FLAG_OFFSET=17;
						// Divided by 10 as a float. 6553.5 is 65535/10, so a raw 65535 is reported
						// as -1.
						if(data.length>QUANTITY_FLAG_OFFSET+2&&data[QUANTITY_FLAG_OFFSET]==6){
							float quantity=AndroidUtils.little_bytesToInt(new byte[]{data[QUANTITY_FLAG_OFFSET+1],data[QUANTITY_FLAG_OFFSET+2]});
							quantity/=10;
							if(quantity>=6553.5){
								MQTTService.this.chargerStatusListener.OnChargerChargeQuantity(-1);
							}else{
								MQTTService.this.chargerStatusListener.OnChargerChargeQuantity(quantity);
							}
						}
						//charge percent
						final int PERCENT_FLAG_OFFSET=20;
						if(data.length>PERCENT_FLAG_OFFSET+1&&data[PERCENT_FLAG_OFFSET]==7){
							// A single signed byte, so values above 127 arrive negative.
							int percent=data[PERCENT_FLAG_OFFSET+1];
							MQTTService.this.chargerStatusListener.OnChargerChargePercent(percent);
						}
						//setting current
						final int SETTING_CURRENT_FLAG_OFFSET=22;
						// Only 11, 14, 15 and -1 map to named labels; values outside the switch
						// produce no callback.
						if(data.length>SETTING_CURRENT_FLAG_OFFSET+2&&data[SETTING_CURRENT_FLAG_OFFSET]==8){
							int temCurrent=AndroidUtils.little_bytesToInt(new byte[]{data[SETTING_CURRENT_FLAG_OFFSET+1],data[SETTING_CURRENT_FLAG_OFFSET+2]});
							switch(temCurrent){
								case 11:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("auto");
									break;
								case 14:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("moto");
									break;
								case 15:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("marine");
									break;
								case -1:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("-");
									break;
								case 1:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("");
									break;
								case 2:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("");
									break;
								case 3:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("");
									break;
								case 4:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("");
									break;
								case 5:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("");
									break;
								case 6:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("");
									break;
								case 7:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("");
									break;
								case 8:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("");
									break;
								case 9:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("");
									break;
								case 10:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("");
									break;
								case 12:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("");
									break;
								case 13:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("");
									break;
								case 16:
									MQTTService.this.chargerStatusListener.OnChargerSettingCurrent("");
									break;
								default:
									break;
							}
						}
						//low noise
						final int LOWNOISE_FLAG_OFFSET=25;
						// A value byte of 1 means true; any other byte means false.
						if(data.length>LOWNOISE_FLAG_OFFSET+1&&data[LOWNOISE_FLAG_OFFSET]==9){
							if(data[LOWNOISE_FLAG_OFFSET+1]==0x01)
								MQTTService.this.chargerStatusListener.OnChargerLowNoise(true);
							else
								MQTTService.this.chargerStatusListener.OnChargerLowNoise(false);
						}
						//remaining charge time
						final int REMAINING_CHARGE_TIME_FLAG_OFFSET=29;
						// The two value bytes are reported as they are, with no sentinel check.
						if(data.length>REMAINING_CHARGE_TIME_FLAG_OFFSET+2&&data[REMAINING_CHARGE_TIME_FLAG_OFFSET]==11){
							int remainingTime=AndroidUtils.little_bytesToInt(new byte[]{data[REMAINING_CHARGE_TIME_FLAG_OFFSET+1],data[REMAINING_CHARGE_TIME_FLAG_OFFSET+2]});
							MQTTService.this.chargerStatusListener.OnChargerRemainingChargeTime(remainingTime);
						}
						
						//engine start cool down time
						final int ENGINE_BOOST_COOLDOWN_FLAG_OFFSET=32;
						// Only the byte at index 34 is read, unsigned, and it is reported only
						// when nonzero; index 33 is not read.
						if(data.length>ENGINE_BOOST_COOLDOWN_FLAG_OFFSET+2&&data[ENGINE_BOOST_COOLDOWN_FLAG_OFFSET]==12){
							final int ENGINE_START_FLAG_OFFSET=ENGINE_BOOST_COOLDOWN_FLAG_OFFSET+2;
							
							int engineStartCoolDownTime=data[ENGINE_START_FLAG_OFFSET]&0xff;
							if(engineStartCoolDownTime>0){
								MQTTService.this.chargerStatusListener.OnChargerEngineCoolDownTime(engineStartCoolDownTime);
							}
						}
						
						final int MONITOR_OFFSET = 35;
						// Read as a big-endian short, the ByteBuffer default, and scaled by
						// 16/1023, so bytes 01 FF give 511, about 7.99.
						if(data.length>MONITOR_OFFSET+2&&data[MONITOR_OFFSET]==13){
							  ByteBuffer bb = ByteBuffer.wrap(new byte[]{data[MONITOR_OFFSET+1],data[MONITOR_OFFSET+2]});
							  short shortVal = bb.getShort();
							  float mv_10b = shortVal/1023.0f*16.0f;
							 MQTTService.this.monitorStatusListener.OnMonitorStatus(mv_10b);
							 
						}
						
					}else if(data[3]==3){
						// Settings reply: the sub byte at index 4 picks the callback and index 5
						// holds the first value. The reply is dropped when there is no listener,
						// when AndroidUtils.isResponseData rejects the sub byte, or when index 5
						// is absent.
						final int SETTING_FLAG_OFFSET=4;
						byte subflg=data[SETTING_FLAG_OFFSET];
						if(MQTTService.this.chargerSettingListener==null)
							return;
						if(!AndroidUtils.isResponseData(subflg))
							return;
						if(data.length<=SETTING_FLAG_OFFSET+1)
							return;
						switch(subflg){
							case -127:
								if(data[SETTING_FLAG_OFFSET+1]==0x01)
									MQTTService.this.chargerSettingListener.OnSettingONResponse(true);
								else
									MQTTService.this.chargerSettingListener.OnSettingONResponse(false);
								break;
							// Same codes as the battery-type frame; any other byte reports UNKNOW.
							case -125:
								switch(data[SETTING_FLAG_OFFSET+1]){
									case 0:
										MQTTService.this.chargerSettingListener.OnSettingBatteryTypeResponse(BatteryType.STANDARD);
										break;
									case 1:
										MQTTService.this.chargerSettingListener.OnSettingBatteryTypeResponse(BatteryType.AGM);
										break;
									case 2:
										MQTTService.this.chargerSettingListener.OnSettingBatteryTypeResponse(BatteryType.GEL);
										break;
									case 3:
										MQTTService.this.chargerSettingListener.OnSettingBatteryTypeResponse(BatteryType.FLOODED);
										break;
									case 4:
										MQTTService.this.chargerSettingListener.OnSettingBatteryTypeResponse(BatteryType.LITHIUM);
										break;
									case 5:
										MQTTService.this.chargerSettingListener.OnSettingBatteryTypeResponse(BatteryType.CALCIUM);
										break;
									default:
										MQTTService.this.chargerSettingListener.OnSettingBatteryTypeResponse(BatteryType.UNKNOW);
										break;
								}
								break;
							case -126:
								// Read as a signed byte, so currents above 127 arrive negative
								// (200 arrives as -56).
								byte current=data[SETTING_FLAG_OFFSET+1];
								MQTTService.this.chargerSettingListener.OnSettingCurrentResponse(current);
								break;
							case -123:
								// Two optional tagged values: tag 1 at index 5 with bytes 6–7, and
								// tag 2 at index 8 with bytes 9–10. One that is absent or has a
								// mismatched tag is reported as 0.
								int recover_begin=(data.length>SETTING_FLAG_OFFSET+3&&data[SETTING_FLAG_OFFSET+1]==1?
								AndroidUtils.little_bytesToInt(new byte[]{data[SETTING_FLAG_OFFSET+2],data[SETTING_FLAG_OFFSET+3]}):0);
								int recover_last=(data.length>SETTING_FLAG_OFFSET+6&&data[SETTING_FLAG_OFFSET+4]==2?
								AndroidUtils.little_bytesToInt(new byte[]{data[SETTING_FLAG_OFFSET+5],data[SETTING_FLAG_OFFSET+6]}):0);
								MQTTService.this.chargerSettingListener.OnSettingChargeTimeResponse(recover_begin, recover_last);
								break;
							case -124:
								if(data[SETTING_FLAG_OFFSET+1]==1)
									MQTTService.this.chargerSettingListener.OnSettingLowNoiseResponse(true);
								else
									MQTTService.this.chargerSettingListener.OnSettingLowNoiseResponse(false);
								break;
							case -122:
								switch(data[SETTING_FLAG_OFFSET+1]){
									case 1:
										MQTTService.this.chargerSettingListener.OnBatteryTestResult(BatteryTestResult.GOOD);
										break;
									case 2:
										MQTTService.this.chargerSettingListener.OnBatteryTestResult(BatteryTestResult.FAIR);
										break;
									case 3:
										MQTTService.this.chargerSettingListener.OnBatteryTestResult(BatteryTestResult.BAD);
										break;
								}
								break;
							case -121:
								// A signed byte, reported as it is.
								byte quantity=data[SETTING_FLAG_OFFSET+1];
								MQTTService.this.chargerSettingListener.OnQuantityTestResult(quantity);
								break;
							case -120:
								// The raw type byte, comparable to the working-type codes 1–5 that
								// this service sends.
								byte typeID=data[SETTING_FLAG_OFFSET+1];
								MQTTService.this.chargerSettingListener.onSettingWorkingTypeResponse(typeID);
								break;
						}
					}
				}
		};
	}
}
