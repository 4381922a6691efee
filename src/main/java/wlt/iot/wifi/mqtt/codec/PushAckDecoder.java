/*
 * Binds MessageIDDecoder to type 4 buffers. It creates a PushAckMessage and reads its two-byte ID
 * when the remaining length is at least 2.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

import wlt.iot.wifi.mqtt.messages.MessageIDMessage;
import wlt.iot.wifi.mqtt.messages.PushAckMessage;
import wlt.iot.wifi.mqtt.util.Utils;

public class PushAckDecoder extends MessageIDDecoder {

	@Override
	protected MessageIDMessage createMessage() {
		return new PushAckMessage();
	}

	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
		return Utils.checkDecodable((byte) 4, in);
	}
}
