package wlt.iot.wifi.mqtt.exception;

/**
 * A failure of the link to the broker or the charger.
 */
public class LSNException extends Exception {

	private static final long serialVersionUID = 1L;

	public LSNException(String message) {
		super(message);
	}

	public LSNException(String message, Throwable cause) {
		super(message, cause);
	}
}
