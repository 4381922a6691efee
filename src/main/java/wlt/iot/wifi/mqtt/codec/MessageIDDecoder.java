/*
 * Shared decoder for messages whose body is just a two-byte ID. Subclasses supply createMessage
 * and decodable. decode parses the fixed header, reads the ID and emits the message.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

import wlt.iot.wifi.mqtt.messages.MessageIDMessage;
import wlt.iot.wifi.mqtt.util.Utils;

public abstract class MessageIDDecoder extends LSNDecoder {

	protected abstract MessageIDMessage createMessage();

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {

		MessageIDMessage message = createMessage();
		if (decodeCommonHeader(message, in) == NEED_DATA) {
			return NEED_DATA;
		}

		// a QoS 0 POLL carries no MessageID (remaining length 0)
		if (message.getRemainingLength() >= 2) {
			message.setMessageID(Utils.readWord(in));
		}

		out.write(message);
		return OK;
	}

}
