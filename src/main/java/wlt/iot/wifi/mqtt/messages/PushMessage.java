/*
 * Sent and received by Client; incoming ones reach dealPushed as topic and payload.
 */
package wlt.iot.wifi.mqtt.messages;

/**
 * A topic and its payload.
 */
public class PushMessage extends MessageIDMessage {

	private String topicName;
	/**
	 * Raw bytes: PushEncoder writes them unchanged after the topic and id, and PushDecoder fills
	 * them from what remains.
	 */
	private byte[] payload;

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}
}
