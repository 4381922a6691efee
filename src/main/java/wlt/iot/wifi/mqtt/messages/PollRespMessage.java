package wlt.iot.wifi.mqtt.messages;

/**
 * A topic and its payload, as the answer to a POLL.
 */
public class PollRespMessage extends PushMessage {
}
