// Stand-in for the cloud message broker, not the real broker: the project's own codec on 127.0.0.1.
package standin.broker;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import wlt.iot.wifi.mqtt.codec.ConnAckEncoder;
import wlt.iot.wifi.mqtt.codec.ConnectDecoder;
import wlt.iot.wifi.mqtt.codec.DisconnectDecoder;
import wlt.iot.wifi.mqtt.codec.PingReqDecoder;
import wlt.iot.wifi.mqtt.codec.PingRespEncoder;
import wlt.iot.wifi.mqtt.codec.PushDecoder;
import wlt.iot.wifi.mqtt.codec.PushEncoder;
import wlt.iot.wifi.mqtt.codec.SubscribeDecoder;
import wlt.iot.wifi.mqtt.messages.ConnAckMessage;
import wlt.iot.wifi.mqtt.messages.ConnectMessage;
import wlt.iot.wifi.mqtt.messages.DisconnectMessage;
import wlt.iot.wifi.mqtt.messages.PingReqMessage;
import wlt.iot.wifi.mqtt.messages.PingRespMessage;
import wlt.iot.wifi.mqtt.messages.PushMessage;
import wlt.iot.wifi.mqtt.messages.SubscribeMessage;

/**
 * CONNECT (with a user name) gets CONNACK; SUBSCRIBE records the session for a topic; a PUSH
 * goes to every session subscribed to its topic; PINGREQ gets PINGRESP; DISCONNECT closes.
 * A session that has not connected is closed on its first other message.
 */
public class Broker {

	private static final String CLIENT_ID = "clientID";

	private final int port;
	private NioSocketAcceptor acceptor;
	private final Map<String, Set<IoSession>> subscribers = new ConcurrentHashMap<>();

	public Broker(int port) {
		this.port = port;
	}

	public void start() throws IOException {
		DemuxingProtocolCodecFactory codec = new DemuxingProtocolCodecFactory();
		codec.addMessageDecoder(ConnectDecoder.class);
		codec.addMessageDecoder(SubscribeDecoder.class);
		codec.addMessageDecoder(PushDecoder.class);
		codec.addMessageDecoder(PingReqDecoder.class);
		codec.addMessageDecoder(DisconnectDecoder.class);
		codec.addMessageEncoder(ConnAckMessage.class, ConnAckEncoder.class);
		codec.addMessageEncoder(PushMessage.class, PushEncoder.class);
		codec.addMessageEncoder(PingRespMessage.class, PingRespEncoder.class);

		acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		acceptor.setHandler(new Handler());
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
	}

	public void stop() {
		if (acceptor != null) {
			acceptor.dispose(false); // unbinds, which closes its sessions
			acceptor = null;
		}
	}

	private class Handler extends IoHandlerAdapter {

		@Override
		public void messageReceived(IoSession session, Object message) {
			if (message instanceof ConnectMessage) {
				session.setAttribute(CLIENT_ID, ((ConnectMessage) message).getClientID());
				ConnAckMessage ack = new ConnAckMessage();
				ack.setReturnCode(ConnAckMessage.CONNECTION_ACCEPTED);
				session.write(ack);
				return;
			}
			if (!session.containsAttribute(CLIENT_ID) || message instanceof DisconnectMessage) {
				session.closeNow();
			} else if (message instanceof SubscribeMessage) {
				String topic = ((SubscribeMessage) message).getTopicName();
				subscribers.computeIfAbsent(topic, t -> ConcurrentHashMap.newKeySet()).add(session);
			} else if (message instanceof PushMessage) {
				PushMessage in = (PushMessage) message;
				for (IoSession s : subscribers.getOrDefault(in.getTopicName(), Set.of())) {
					PushMessage out = new PushMessage();
					out.setTopicName(in.getTopicName());
					out.setPayload(in.getPayload());
					s.write(out);
				}
			} else if (message instanceof PingReqMessage) {
				session.write(new PingRespMessage());
			}
		}

		@Override
		public void sessionClosed(IoSession session) {
			for (Set<IoSession> sessions : subscribers.values()) {
				sessions.remove(session);
			}
		}

		@Override
		public void exceptionCaught(IoSession session, Throwable cause) {
			// a frame the codec refuses (e.g. a CONNECT without a user name) ends the session
			session.closeNow();
		}
	}

	/** args: [port], 1883 when none. */
	public static void main(String[] args) throws IOException {
		Broker broker = new Broker(args.length > 0 ? Integer.parseInt(args[0]) : 1883);
		broker.start();
		System.out.println("broker stand-in on 127.0.0.1:" + broker.port);
	}
}
