package wlt.iot.wifi.mqtt.messages;

/**
 * A message whose variable header starts with a 16-bit message id.
 */
public abstract class MessageIDMessage extends AbstractMessage {

	private Integer messageID;

	public Integer getMessageID() {
		return messageID;
	}

	public void setMessageID(Integer messageID) {
		this.messageID = messageID;
	}
}
