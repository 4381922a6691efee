/*
 * Adds nothing to MessageIDMessage: a fixed header plus an id.
 */
package wlt.iot.wifi.mqtt.messages;

public class PushAckMessage extends MessageIDMessage {
}
