/*
 * Only the fixed header; Client.disconnect sends it before closing the link.
 */
package wlt.iot.wifi.mqtt.messages;

public class DisconnectMessage extends AbstractMessage {
}
