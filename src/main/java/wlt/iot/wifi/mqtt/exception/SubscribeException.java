/*
 * Client.subscribe wraps the LSNException of a failed SUBSCRIBE write in this.
 */
package wlt.iot.wifi.mqtt.exception;

public class SubscribeException extends LSNException {

	private static final long serialVersionUID = 1L;

	public SubscribeException(String message, Throwable cause) {
		super(message, cause);
	}
}
