/*
 * Turns a type-8 frame into a SubscribeMessage, reading the id, one topic and its requested QoS in
 * the order SubscribeEncoder writes them.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

import wlt.iot.wifi.mqtt.messages.SubscribeMessage;
import wlt.iot.wifi.mqtt.util.Utils;

public class SubscribeDecoder extends LSNDecoder {

	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
		return Utils.checkDecodable((byte) 8, in);
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {

		int start = in.position();
		SubscribeMessage m = new SubscribeMessage();
		if (decodeCommonHeader(m, in) == NEED_DATA) {
			return NEED_DATA;
		}
		// Rewinds to the frame start until the whole body has arrived, so the field reads below
		// never run short.
		if (in.remaining() < m.getRemainingLength()) {
			in.position(start);
			return NEED_DATA;
		}
		m.setMessageID(Utils.readWord(in));
		m.setTopicName(Utils.decodeString(in));
		m.setRequestedQos(in.get());

		out.write(m);
		return OK;
	}

}
