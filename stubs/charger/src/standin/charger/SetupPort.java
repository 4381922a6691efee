// Stand-in for the charger's AT set-up port and smart-config answer, not the real charger firmware.
package standin.charger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The set-up side of a charger: AT commands on 127.0.0.1:8899 (lines end in "\r" from the app,
 * "\r\n" from here), and, after AT+SMARTCONFIG, the smart-config answer on UDP 127.0.0.1:18266.
 * Once it has the home network it takes the user id from AT+ADDSUB as its owner, joins the
 * broker and reports "+OK=CONMQTT" on the set-up connection still open.
 *
 * Smart-config request: [ssid length][ssid][password length][password][6 BSSID bytes][hidden].
 * Answer: [ssid length + password length][6 bytes of this charger's MAC][127, 0, 0, 1].
 */
public class SetupPort {

	private static final int PORT = 8899;
	private static final int SMARTCONFIG_PORT = 18266;

	private final Charger charger;
	private final String brokerHost;
	private final int brokerPort;
	private volatile String apName;
	private volatile String apPassword = "12345678";
	private volatile String owner;
	private volatile String homeSsid;
	private volatile String homePassword;
	private volatile Socket current;
	private ServerSocket server;
	private DatagramSocket smartConfig;

	/** A charger whose own network is "BM_" and the last six digits of its MAC. */
	public SetupPort(Charger charger, String brokerHost, int brokerPort) {
		this.charger = charger;
		this.brokerHost = brokerHost;
		this.brokerPort = brokerPort;
		this.apName = "BM_" + charger.getMac().substring(6).toUpperCase();
	}

	public String getApName() {
		return apName;
	}

	public String getApPassword() {
		return apPassword;
	}

	/** The user id from AT+ADDSUB, null before. */
	public String getOwner() {
		return owner;
	}

	/** The home network handed over by smart-config, null before. */
	public String getHomeSsid() {
		return homeSsid;
	}

	public String getHomePassword() {
		return homePassword;
	}

	public synchronized void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new java.net.InetSocketAddress("127.0.0.1", PORT));
		final ServerSocket s = server;
		Thread accept = new Thread(() -> {
			while (!s.isClosed()) {
				try {
					Socket socket = s.accept();
					current = socket;
					Thread t = new Thread(() -> serve(socket), "setup-port-conn");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "setup-port");
		accept.setDaemon(true);
		accept.start();
	}

	public synchronized void stop() {
		closeQuietly(server);
		closeQuietly(current);
		if (smartConfig != null) {
			smartConfig.close();
		}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (!line.isEmpty()) {
					reply(socket, answer(line));
				}
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			closeQuietly(socket);
		}
	}

	private String answer(String line) throws IOException {
		int eq = line.indexOf('=');
		String command = eq < 0 ? line : line.substring(0, eq);
		String arg = eq < 0 ? "" : line.substring(eq + 1);
		switch (command) {
			case "AT+GETAP":
				return "+OK=" + apName + ",3," + apPassword;
			case "AT+SETAP": {
				String[] fields = arg.split(",", 3);
				if (fields.length < 3 || fields[0].isEmpty() || fields[2].length() < 8) {
					return "+ERR=SETAP";
				}
				apName = fields[0];
				apPassword = fields[2];
				return "+OK";
			}
			case "AT+GETMAC":
				return "+OK=MAC:" + charger.getMac() + "," + charger.getType();
			case "AT+ADDSUB":
				if (arg.isEmpty()) {
					return "+ERR=SUB";
				}
				owner = arg;
				return "+OK=SUB";
			case "AT+SMARTCONFIG":
				startSmartConfig();
				return "+OK=SMARTCONFIG";
			default:
				return "+ERR=CMD";
		}
	}

	private synchronized void startSmartConfig() throws IOException {
		if (smartConfig != null && !smartConfig.isClosed()) {
			return;
		}
		final DatagramSocket udp = new DatagramSocket(SMARTCONFIG_PORT, InetAddress.getByName("127.0.0.1"));
		smartConfig = udp;
		Thread t = new Thread(() -> awaitHandOver(udp), "setup-port-smartconfig");
		t.setDaemon(true);
		t.start();
	}

	/** Takes the first hand-over, answers it, leaves smart-config mode and joins the broker. */
	private void awaitHandOver(DatagramSocket udp) {
		try {
			byte[] buf = new byte[256];
			DatagramPacket in = new DatagramPacket(buf, buf.length);
			udp.receive(in);
			int ssidLen = buf[0] & 0xFF;
			int pwdLen = buf[1 + ssidLen] & 0xFF;
			homeSsid = new String(buf, 1, ssidLen, StandardCharsets.UTF_8);
			homePassword = new String(buf, 2 + ssidLen, pwdLen, StandardCharsets.UTF_8);
			byte[] out = new byte[11];
			out[0] = (byte) (ssidLen + pwdLen);
			for (int i = 0; i < 6; i++) {
				out[1 + i] = (byte) Integer.parseInt(charger.getMac().substring(2 * i, 2 * i + 2), 16);
			}
			System.arraycopy(new byte[] { 127, 0, 0, 1 }, 0, out, 7, 4);
			udp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
		} catch (IOException e) {
			return;
		} finally {
			udp.close();
		}
		charger.setOwner(owner);
		String report;
		try {
			charger.joinBroker(brokerHost, brokerPort);
			report = "+OK=CONMQTT";
		} catch (Exception e) {
			report = "+ERR=SERVERINFO";
		}
		Socket socket = current;
		if (socket != null && !socket.isClosed()) {
			try {
				reply(socket, report);
			} catch (IOException e) {
				// the app has gone
			}
		}
	}

	private static void reply(Socket socket, String text) throws IOException {
		synchronized (socket) {
			OutputStream out = socket.getOutputStream();
			out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
