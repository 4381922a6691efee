/*
 * Client throws this when the socket cannot be opened, or when the CONNACK does not come in time
 * or its wait is interrupted.
 */
package wlt.iot.wifi.mqtt.exception;

public class ConnectionException extends LSNException {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
