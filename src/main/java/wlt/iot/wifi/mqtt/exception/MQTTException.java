package wlt.iot.wifi.mqtt.exception;

/**
 * The broker answered, but refused what was asked.
 */
public class MQTTException extends Exception {

	private static final long serialVersionUID = 1L;

	public MQTTException(String message) {
		super(message);
	}
}
