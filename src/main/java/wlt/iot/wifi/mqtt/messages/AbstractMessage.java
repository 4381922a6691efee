package wlt.iot.wifi.mqtt.messages;

/**
 * 消息基类: the fixed header every message carries (type, DUP, QoS, RETAIN, remaining length).
 */
public abstract class AbstractMessage {

	public static final byte CONNECT = 1;
	public static final byte CONNACK = 2;
	public static final byte PUSH = 3;
	public static final byte PUSHACK = 4;
	public static final byte POLL = 5;
	public static final byte POLLRESP = 6;
	public static final byte SUBSCRIBE = 8;
	public static final byte PINGREQ = 12;
	public static final byte PINGRESP = 13;
	public static final byte DISCONNECT = 14;

	public enum QOSType {
		MOST_ONE, LEAST_ONE, EXACTLY_ONCE, RESERVED
	}

	protected byte messageType;
	protected boolean dupFlag;
	protected QOSType qos = QOSType.MOST_ONE;
	protected boolean retainFlag;
	protected int remainingLength;

	public byte getMessageType() {
		return messageType;
	}

	public void setMessageType(byte messageType) {
		this.messageType = messageType;
	}

	public boolean isDupFlag() {
		return dupFlag;
	}

	public void setDupFlag(boolean dupFlag) {
		this.dupFlag = dupFlag;
	}

	public QOSType getQos() {
		return qos;
	}

	public void setQos(QOSType qos) {
		this.qos = qos;
	}

	public boolean isRetainFlag() {
		return retainFlag;
	}

	public void setRetainFlag(boolean retainFlag) {
		this.retainFlag = retainFlag;
	}

	public int getRemainingLength() {
		return remainingLength;
	}

	public void setRemainingLength(int remainingLength) {
		this.remainingLength = remainingLength;
	}
}
