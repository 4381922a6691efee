/*
 * Holds the header fields that the encoders pack into the first byte and that the decoders fill
 * back in.
 */
package wlt.iot.wifi.mqtt.messages;

/**
 * 消息基类: the fixed header every message carries (type, DUP, QoS, RETAIN, remaining length).
 */
public abstract class AbstractMessage {

	public enum QOSType {
		/**
		 * The ordinals 0 to 3 are the two-bit QoS value that Utils.encodeFlags shifts into bits 1
		 * and 2.
		 */
		MOST_ONE, LEAST_ONE, EXACTLY_ONCE, RESERVED
	}

	protected byte messageType;
	protected boolean dupFlag;
	protected QOSType qos = QOSType.MOST_ONE;
	protected boolean retainFlag;
	/**
	 * Decoders set this from the frame; PushEncoder and SubscribeEncoder work out their own length
	 * and do not read it.
	 */
	protected int remainingLength;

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
