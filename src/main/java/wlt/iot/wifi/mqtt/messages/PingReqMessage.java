/*
 * Client's handler writes this after KEEP_ALIVE seconds without writes.
 */
package wlt.iot.wifi.mqtt.messages;

public class PingReqMessage extends AbstractMessage {
}
