/*
 * Client keeps one MINA session at a time. open() tears down any earlier connector, builds a new
 * one with the message codec, and stores the session that every write uses. connect() adds the
 * CONNECT/CONNACK handshake: it blocks the caller on a latch that the I/O thread's Handler
 * releases. directConnect() returns as soon as the socket is up. SUBSCRIBE and PUSH go out through
 * write(), which waits for each message to be written, and close() can be called at any time, any
 * number of times.
 */
package wlt.iot.wifi.mqtt.client;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import wlt.iot.wifi.mqtt.codec.ConnAckDecoder;
import wlt.iot.wifi.mqtt.codec.ConnectEncoder;
import wlt.iot.wifi.mqtt.codec.DisconnectEncoder;
import wlt.iot.wifi.mqtt.codec.PingReqEncoder;
import wlt.iot.wifi.mqtt.codec.PingRespDecoder;
import wlt.iot.wifi.mqtt.codec.PushDecoder;
import wlt.iot.wifi.mqtt.codec.PushEncoder;
import wlt.iot.wifi.mqtt.codec.SubscribeEncoder;
import wlt.iot.wifi.mqtt.exception.ConnectionException;
import wlt.iot.wifi.mqtt.exception.LSNException;
import wlt.iot.wifi.mqtt.exception.MQTTException;
import wlt.iot.wifi.mqtt.exception.SubscribeException;
import wlt.iot.wifi.mqtt.messages.AbstractMessage;
import wlt.iot.wifi.mqtt.messages.ConnAckMessage;
import wlt.iot.wifi.mqtt.messages.ConnectMessage;
import wlt.iot.wifi.mqtt.messages.DisconnectMessage;
import wlt.iot.wifi.mqtt.messages.PingReqMessage;
import wlt.iot.wifi.mqtt.messages.PushMessage;
import wlt.iot.wifi.mqtt.messages.SubscribeMessage;

/**
 * One link, either to the broker (connect: CONNECT/CONNACK, then SUBSCRIBE and PUSH, PINGREQ
 * while idle) or straight to a charger on the LAN (directConnect: PUSH only, no handshake).
 * A subclass gets each PUSH that arrives through dealPushed, on the link's I/O thread.
 */
public class Client {

	/**
	 * Bounds both the socket connect in open() and the wait for CONNACK in connect(), so connect()
	 * can block for up to about ten seconds.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	/**
	 * How long write() and disconnect() wait for one message to leave the session.
	 */
	private static final int WRITE_TIMEOUT = 5000;
	/** seconds; a PINGREQ goes out when nothing was written for this long */
	private static final int KEEP_ALIVE = 60;

	private volatile String hostname;
	private volatile int portNum;
	private volatile String clientID;

	private volatile NioSocketConnector connector;
	/**
	 * Each user first reads this into a local, because close() on another thread can set it to
	 * null at any moment.
	 */
	private volatile IoSession session;
	private volatile CountDownLatch connAckLatch;
	/**
	 * The I/O thread writes this before it counts the latch down, so connect() sees the new value
	 * once its await returns true.
	 */
	private volatile byte connAckCode;
	/**
	 * Guarded by the lock of nextMessageID; it starts at 0, so the first id handed out is 1.
	 */
	private int messageID;

	public Client(String hostname, int portNum) {
		this.hostname = hostname;
		this.portNum = portNum;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public void setPortNum(int portNum) {
		this.portNum = portNum;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	/**
	 * Opens the link to the broker and logs in with the client id (also sent as the user name).
	 * @return true once the broker has accepted the CONNECT
	 */
	public boolean connect() throws ConnectionException, MQTTException {
		// Created before the link opens, so a CONNACK that arrives before the await below is still
		// counted.
		connAckLatch = new CountDownLatch(1);
		IoSession s = open();
		// Only the broker link gets a writer idle time, so a direct link never sends PINGREQ.
		s.getConfig().setIdleTime(IdleStatus.WRITER_IDLE, KEEP_ALIVE);

		ConnectMessage m = new ConnectMessage();
		m.setCleanSession(true);
		m.setKeepAlive(KEEP_ALIVE);
		m.setClientID(clientID);
		m.setUserFlag(true);
		m.setUsername(clientID);
		s.write(m);
		try {
			// The method either returns true or throws; a timed-out wait closes the link so no
			// half-open session stays behind.
			if (!connAckLatch.await(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)) {
				close();
				throw new ConnectionException("no CONNACK from " + hostname + ":" + portNum);
			}
		} catch (InterruptedException e) {
			close();
			throw new ConnectionException("interrupted while connecting", e);
		}
		// Any non-zero return code from the broker counts as a refusal.
		if (connAckCode != ConnAckMessage.CONNECTION_ACCEPTED) {
			close();
			throw new MQTTException("CONNECT refused, return code " + connAckCode);
		}
		return true;
	}

	/**
	 * Opens the link straight to a charger: no handshake, PUSH messages both ways.
	 */
	public boolean directConnect() throws ConnectionException {
		// No idle time is set and no CONNACK is awaited, so the caller can push as soon as this
		// returns.
		open();
		return true;
	}

	public void subscribe(String topic) throws SubscribeException {
		SubscribeMessage m = new SubscribeMessage();
		m.setMessageID(nextMessageID());
		m.setTopicName(topic);
		// Asks for QoS 0 on the topic; the call returns once the SUBSCRIBE is written, and no
		// answer from the broker is awaited.
		m.setRequestedQos((byte) AbstractMessage.QOSType.MOST_ONE.ordinal());
		try {
			write(m);
		} catch (LSNException e) {
			throw new SubscribeException("subscribe " + topic + " failed", e);
		}
	}

	public void push(String topic, AbstractMessage.QOSType qos, byte[] payload, boolean retain) throws LSNException {
		PushMessage m = new PushMessage();
		m.setTopicName(topic);
		m.setQos(qos);
		m.setRetainFlag(retain);
		// QoS 0 messages get no id here, and PushEncoder then writes 0 in the id field.
		if (qos != AbstractMessage.QOSType.MOST_ONE) {
			m.setMessageID(nextMessageID());
		}
		m.setPayload(payload);
		write(m);
	}

	/** Says DISCONNECT to the broker, then closes the link. */
	public void disconnect() {
		IoSession s = session;
		if (s != null && s.isConnected()) {
			// Waits for the DISCONNECT to be written, because the closeNow below would drop
			// anything still queued.
			s.write(new DisconnectMessage()).awaitUninterruptibly(WRITE_TIMEOUT);
		}
		close();
	}

	public void close() {
		IoSession s = session;
		// The field is cleared before the session closes, so a write() that starts after this line
		// finds no session and throws "not connected".
		session = null;
		if (s != null) {
			s.closeNow();
		}
		NioSocketConnector c = connector;
		connector = null;
		if (c != null) {
			// dispose(false) does not wait for the connector's threads to end; when nothing is
			// open, close() does nothing.
			c.dispose(false);
		}
	}

	public void directClose() {
		close();
	}

	/** A PUSH has come in on topic. */
	protected void dealPushed(String topic, byte[] data) {
	}

	/**
	 * Ids run from 1 to 65535 and 0 is never given: from 0 the result is 1, and from 65535 it is
	 * 65535 % 65535 + 1 = 1.
	 */
	private synchronized int nextMessageID() {
		messageID = messageID % 0xFFFF + 1;
		return messageID;
	}

	private IoSession open() throws ConnectionException {
		// The earlier link is torn down first, so a reconnect does not leave the old connector
		// running.
		close();
		DemuxingProtocolCodecFactory codec = new DemuxingProtocolCodecFactory();
		codec.addMessageEncoder(ConnectMessage.class, ConnectEncoder.class);
		codec.addMessageEncoder(SubscribeMessage.class, SubscribeEncoder.class);
		codec.addMessageEncoder(PushMessage.class, PushEncoder.class);
		codec.addMessageEncoder(PingReqMessage.class, PingReqEncoder.class);
		codec.addMessageEncoder(DisconnectMessage.class, DisconnectEncoder.class);
		// Only CONNACK, PUSH and PINGRESP are decoded on the way in; the five encoders above cover
		// what goes out.
		codec.addMessageDecoder(ConnAckDecoder.class);
		codec.addMessageDecoder(PushDecoder.class);
		codec.addMessageDecoder(PingRespDecoder.class);

		NioSocketConnector c = new NioSocketConnector();
		c.setConnectTimeoutMillis(CONNECT_TIMEOUT);
		c.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
		c.setHandler(new Handler());
		connector = c;
		ConnectFuture future = c.connect(new InetSocketAddress(hostname, portNum));
		// setConnectTimeoutMillis bounds this wait, so it ends after about CONNECT_TIMEOUT ms even
		// when the host never answers.
		future.awaitUninterruptibly();
		if (!future.isConnected()) {
			close();
			throw new ConnectionException("cannot reach " + hostname + ":" + portNum, future.getException());
		}
		session = future.getSession();
		return session;
	}

	private void write(AbstractMessage m) throws LSNException {
		IoSession s = session;
		if (s == null || !s.isConnected()) {
			throw new LSNException("not connected");
		}
		WriteFuture future = s.write(m);
		// Fails both when the write does not finish in time and when it finishes without being
		// written; the future's exception, if any, becomes the cause.
		if (!future.awaitUninterruptibly(WRITE_TIMEOUT) || !future.isWritten()) {
			throw new LSNException("write failed", future.getException());
		}
	}

	private class Handler extends IoHandlerAdapter {

		@Override
		public void messageReceived(IoSession s, Object message) {
			if (message instanceof PushMessage) {
				PushMessage m = (PushMessage) message;
				dealPushed(m.getTopicName(), m.getPayload());
			} else if (message instanceof ConnAckMessage) {
				// A CONNACK on a direct link finds no latch, so the code is stored but no thread
				// is woken.
				connAckCode = ((ConnAckMessage) message).getReturnCode();
				CountDownLatch latch = connAckLatch;
				if (latch != null) {
					latch.countDown();
				}
			}
		}

		@Override
		public void sessionIdle(IoSession s, IdleStatus status) {
			// Fires only where connect() set a writer idle time, and each idle period sends one
			// PINGREQ; the handler ignores the PINGRESP that answers it.
			if (status == IdleStatus.WRITER_IDLE) {
				s.write(new PingReqMessage());
			}
		}

		@Override
		public void exceptionCaught(IoSession s, Throwable cause) {
			// The error is only printed; this handler neither closes the session nor tells the
			// caller.
			cause.printStackTrace();
		}
	}
}
