/*
 * Binds the message-ID decoding of MessageIDDecoder to type 5 buffers. It produces a PollMessage
 * whose ID is set only when the body holds at least two bytes.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

import wlt.iot.wifi.mqtt.messages.MessageIDMessage;
import wlt.iot.wifi.mqtt.messages.PollMessage;
import wlt.iot.wifi.mqtt.util.Utils;

public class PollDecoder extends MessageIDDecoder {

	@Override
	protected MessageIDMessage createMessage() {
		return new PollMessage();
	}

	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
		return Utils.checkDecodable((byte) 5, in);
	}
}
