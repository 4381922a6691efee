/*
 * The broker's answer to CONNECT, carrying a single return code.
 */
package wlt.iot.wifi.mqtt.messages;

public class ConnAckMessage extends AbstractMessage {

	/**
	 * Only this code lets Client.connect return true.
	 */
	public static final byte CONNECTION_ACCEPTED = 0x00;

	private byte returnCode;

	public byte getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(byte returnCode) {
		this.returnCode = returnCode;
	}
}
