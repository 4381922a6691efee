// Stand-in for the smart-config (esptouch) library, not the real library: a small hand-over over UDP on loopback.
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the network's SSID, BSSID and password to a charger in smart-config mode on 127.0.0.1,
 * UDP port 18266, every 200 ms until enough chargers answered, 58 s passed or interrupt() is
 * called.
 *
 * Request: [ssid length][ssid bytes][password length][password bytes][6 BSSID bytes][hidden 0/1].
 * Answer, to the request's source port: [ssid length + password length (low byte)][6 bytes of
 * the charger's BSSID][4 bytes of the charger's IPv4 address].
 */
public class EsptouchTask implements IEsptouchTask {

	private static final int DEVICE_PORT = 18266;
	private static final int TIMEOUT_MS = 58000;
	private static final int INTERVAL_MS = 200;

	private final String apSsid;
	private final String apBssid;
	private final String apPassword;
	private final boolean isSsidHidden;
	private volatile boolean interrupted;
	private volatile DatagramSocket socket;
	private IEsptouchListener listener;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
		this.apSsid = apSsid;
		this.apBssid = apBssid;
		this.apPassword = apPassword;
		this.isSsidHidden = isSsidHidden;
	}

	@Override
	public void setEsptouchListener(IEsptouchListener listener) {
		this.listener = listener;
	}

	@Override
	public void interrupt() {
		interrupted = true;
		DatagramSocket s = socket;
		if (s != null) {
			s.close();
		}
	}

	@Override
	public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
		List<IEsptouchResult> results = new ArrayList<IEsptouchResult>();
		List<String> seen = new ArrayList<String>();
		byte[] ssid = apSsid.getBytes(StandardCharsets.UTF_8);
		byte[] pwd = apPassword.getBytes(StandardCharsets.UTF_8);
		byte[] request = new byte[ssid.length + pwd.length + 9];
		request[0] = (byte) ssid.length;
		System.arraycopy(ssid, 0, request, 1, ssid.length);
		request[1 + ssid.length] = (byte) pwd.length;
		System.arraycopy(pwd, 0, request, 2 + ssid.length, pwd.length);
		System.arraycopy(bssidBytes(apBssid), 0, request, 2 + ssid.length + pwd.length, 6);
		request[request.length - 1] = (byte) (isSsidHidden ? 1 : 0);
		int check = (ssid.length + pwd.length) & 0xFF;

		try {
			InetAddress loopback = InetAddress.getByName("127.0.0.1");
			socket = new DatagramSocket(0, loopback);
			if (interrupted) {
				socket.close();
			}
			socket.setSoTimeout(INTERVAL_MS);
			DatagramPacket out = new DatagramPacket(request, request.length, loopback, DEVICE_PORT);
			byte[] buf = new byte[64];
			long end = System.currentTimeMillis() + TIMEOUT_MS;
			while (!interrupted && System.currentTimeMillis() < end
					&& (expectTaskResultCount <= 0 || results.size() < expectTaskResultCount)) {
				socket.send(out);
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(in);
				} catch (SocketTimeoutException e) {
					continue;
				}
				if (in.getLength() < 11 || (buf[0] & 0xFF) != check) {
					continue;
				}
				StringBuilder bssid = new StringBuilder();
				for (int i = 1; i <= 6; i++) {
					bssid.append(String.format("%02x", buf[i] & 0xFF));
				}
				if (seen.contains(bssid.toString())) {
					continue;
				}
				seen.add(bssid.toString());
				byte[] ip = new byte[] { buf[7], buf[8], buf[9], buf[10] };
				IEsptouchResult result = new Result(true, false, bssid.toString(), InetAddress.getByAddress(ip));
				results.add(result);
				if (listener != null) {
					listener.onEsptouchResultAdded(result);
				}
			}
		} catch (IOException e) {
			// the socket was closed by interrupt(), or could not be opened
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		if (results.isEmpty()) {
			results.add(new Result(false, interrupted, null, null));
		}
		return results;
	}

	/** "aa:bb:cc:dd:ee:ff" (or 12 hex digits) to 6 bytes; zeros when it is not a BSSID. */
	private static byte[] bssidBytes(String bssid) {
		byte[] bytes = new byte[6];
		String hex = bssid == null ? "" : bssid.replace(":", "");
		if (hex.length() == 12) {
			try {
				for (int i = 0; i < 6; i++) {
					bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
				}
			} catch (NumberFormatException e) {
				return new byte[6];
			}
		}
		return bytes;
	}

	private static class Result implements IEsptouchResult {
		private final boolean suc;
		private final boolean cancelled;
		private final String bssid;
		private final InetAddress address;

		Result(boolean suc, boolean cancelled, String bssid, InetAddress address) {
			this.suc = suc;
			this.cancelled = cancelled;
			this.bssid = bssid;
			this.address = address;
		}

		@Override
		public boolean isSuc() {
			return suc;
		}

		@Override
		public String getBssid() {
			return bssid;
		}

		@Override
		public boolean isCancelled() {
			return cancelled;
		}

		@Override
		public InetAddress getInetAddress() {
			return address;
		}
	}
}
