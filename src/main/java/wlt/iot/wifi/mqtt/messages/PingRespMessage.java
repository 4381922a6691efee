/*
 * Decoded from the broker's ping reply; Client's handler ignores it.
 */
package wlt.iot.wifi.mqtt.messages;

public class PingRespMessage extends AbstractMessage {
}
