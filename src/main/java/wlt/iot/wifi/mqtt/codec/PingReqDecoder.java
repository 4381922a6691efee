/*
 * Claims buffers of type 12 and decodes a ping request. The body is empty, so parsing the shared
 * fixed header into a PingReqMessage is the only work done before the message is emitted.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

import wlt.iot.wifi.mqtt.messages.PingReqMessage;
import wlt.iot.wifi.mqtt.util.Utils;

public class PingReqDecoder extends LSNDecoder {

	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
		return Utils.checkDecodable((byte) 12, in);
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {

		PingReqMessage m = new PingReqMessage();
		if (decodeCommonHeader(m, in) == NEED_DATA) {
			return NEED_DATA;
		}

		out.write(m);
		return OK;
	}

}
