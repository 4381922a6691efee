package wlt.iot.wifi.mqtt.messages;

/**
 * Asks the broker for the PUSH messages of one topic.
 */
public class SubscribeMessage extends MessageIDMessage {

	private String topicName;
	private byte requestedQos;

	public SubscribeMessage() {
		// the fixed header of SUBSCRIBE carries QoS 1
		qos = QOSType.LEAST_ONE;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public byte getRequestedQos() {
		return requestedQos;
	}

	public void setRequestedQos(byte requestedQos) {
		this.requestedQos = requestedQos;
	}
}
