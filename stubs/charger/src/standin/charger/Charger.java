// Stand-in for the Wi-Fi battery charger (a device), not the real charger firmware.
package standin.charger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import wlt.iot.wifi.mqtt.client.Client;
import wlt.iot.wifi.mqtt.codec.PushDecoder;
import wlt.iot.wifi.mqtt.codec.PushEncoder;
import wlt.iot.wifi.mqtt.messages.AbstractMessage;
import wlt.iot.wifi.mqtt.messages.PushMessage;

/**
 * A charger that keeps its state (working status, mode code, battery type, voltage, current,
 * percent, charged Ah), changes it on setting frames and reports it in the status frame.
 * It answers PUSH frames on the LAN (127.0.0.1, no handshake, topic
 * "charger") and, once it has an owner, as the broker client "mac" on charger/owner/mac,
 * answering on charger/mac/owner. A frame with a wrong header, length or checksum gets no answer.
 */
public class Charger {

	private final String mac;
	private final String type;
	private volatile String owner;

	private int status;          // 0 OFF, 1 ON, 2 BOOST, 3 FIXING, 4 POWER_SUPPLY, 5 ENGINE_START
	private int mode = 11;       // charger type / set-current code
	private int batteryType;     // STANDARD 0, AGM 1, GEL 2, FLOODED 3, LITHIUM 4, CALCIUM 5
	private int voltage = 126;   // x10
	private int percent = 60;
	private int charged = 25;    // Ah x10

	private NioSocketAcceptor lan;
	private Client cloud;
	// answers to the broker go out off the I/O thread (the client waits for its writes)
	private final ExecutorService cloudOut = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "charger-cloud");
		t.setDaemon(true);
		return t;
	});

	public Charger(String mac12hex, String type) {
		this.mac = mac12hex;
		this.type = type;
	}

	public String getMac() {
		return mac;
	}

	public String getType() {
		return type;
	}

	public synchronized int getStatus() {
		return status;
	}

	public synchronized int getMode() {
		return mode;
	}

	public synchronized int getBatteryType() {
		return batteryType;
	}

	public void startLan(int port) throws IOException {
		DemuxingProtocolCodecFactory codec = new DemuxingProtocolCodecFactory();
		codec.addMessageDecoder(PushDecoder.class);
		codec.addMessageEncoder(PushMessage.class, PushEncoder.class);
		lan = new NioSocketAcceptor();
		lan.setReuseAddress(true);
		lan.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		lan.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				byte[] reply = answer(((PushMessage) message).getPayload());
				if (reply != null) {
					PushMessage m = new PushMessage();
					m.setTopicName("charger");
					m.setPayload(reply);
					session.write(m);
				}
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				session.closeNow();
			}
		});
		lan.bind(new InetSocketAddress("127.0.0.1", port));
	}

	public void setOwner(String userId) {
		owner = userId;
	}

	public void joinBroker(String host, int port) throws Exception {
		final String replyTopic = "charger/" + mac + "/" + owner;
		Client c = new Client(host, port) {
			@Override
			protected void dealPushed(String topic, byte[] data) {
				final byte[] reply = answer(data);
				if (reply != null) {
					cloudOut.execute(() -> {
						try {
							push(replyTopic, AbstractMessage.QOSType.MOST_ONE, reply, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					});
				}
			}
		};
		c.setClientID(mac);
		c.connect();
		c.subscribe("charger/" + owner + "/" + mac);
		cloud = c;
	}

	public void stop() {
		if (lan != null) {
			lan.dispose(false); // unbinds, which closes its sessions
			lan = null;
		}
		cloudOut.shutdownNow();
		if (cloud != null) {
			cloud.disconnect();
			cloud = null;
		}
	}

	/** The reply frame to a request frame, null for none. */
	synchronized byte[] answer(byte[] f) {
		if (f == null || f.length < 6 || (f[0] & 0xFF) != 0xAA || f[1] != 0x55 || f[2] + 4 != f.length
				|| f[f.length - 1] != checksum(f, f.length - 1)) {
			return null;
		}
		int sub = f[4] & 0xFF;
		if (f[3] == 2 && sub == 0x01) {
			return statusFrame();
		}
		if (f[3] != 3 || f.length < 7) {
			return null;
		}
		int result;
		switch (sub) {
			case 0x02:
				mode = f[5];
				result = mode;
				break;
			case 0x03:
				batteryType = f[5];
				result = batteryType;
				break;
			case 0x08:
				if (f.length < 9) {
					return null;
				}
				// work code CHARGE 1 .. ENGINE_START 5 is also the status it starts; 0 when stopped
				status = f[6] == 1 ? f[5] : 0;
				result = 0;
				break;
			default:
				return null;
		}
		return frame(new byte[] { 3, (byte) (sub | 0x80), (byte) result });
	}

	private byte[] statusFrame() {
		int current = status == 0 ? 0 : 500; // x100
		int monitor = "monitor".equals(type) ? voltage * 1023 / 160 : 0xFFFF;
		return frame(new byte[] { 2, (byte) 0x81,
				1, (byte) status,
				2, (byte) current, (byte) (current >> 8),
				3, (byte) voltage, (byte) (voltage >> 8),
				4, (byte) mode,
				5, (byte) batteryType,
				6, (byte) charged, (byte) (charged >> 8),
				7, (byte) percent,
				8, (byte) mode, 0,
				9, 0,
				10, 0,
				11, 0, 0,
				12, 0, 0,
				13, (byte) (monitor >> 8), (byte) monitor });
	}

	/** [0xAA, 0x55, len, class, sub, data..., checksum] around class, sub and data. */
	private static byte[] frame(byte[] body) {
		byte[] f = new byte[body.length + 4];
		f[0] = (byte) 0xAA;
		f[1] = 0x55;
		f[2] = (byte) body.length;
		System.arraycopy(body, 0, f, 3, body.length);
		f[f.length - 1] = checksum(f, f.length - 1);
		return f;
	}

	private static byte checksum(byte[] f, int end) {
		int sum = 0;
		for (int i = 2; i < end; i++) {
			sum += f[i] & 0xFF;
		}
		return (byte) sum;
	}

	/** args: mac12hex [type] [lan port]; answers on the LAN only. */
	public static void main(String[] args) throws IOException {
		Charger charger = new Charger(args[0], args.length > 1 ? args[1] : "charger");
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 5001;
		charger.startLan(port);
		System.out.println("charger stand-in " + charger.getMac() + " on 127.0.0.1:" + port);
	}
}
