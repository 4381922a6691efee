/*
 * Decodes a connection acknowledgement. The buffer is claimed for type 2, and the shared fixed
 * header is parsed into a ConnAckMessage. The return code is then read and the message is emitted.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

import wlt.iot.wifi.mqtt.messages.ConnAckMessage;
import wlt.iot.wifi.mqtt.util.Utils;

public class ConnAckDecoder extends LSNDecoder {

	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
		return Utils.checkDecodable((byte) 2, in);
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {

		ConnAckMessage m = new ConnAckMessage();
		if (decodeCommonHeader(m, in) == NEED_DATA) {
			return NEED_DATA;
		}
		// skip reserved byte
		in.skip(1);
		// The reserved byte is skipped first, so the return code comes from the second body byte.
		byte returnCode = in.get();
		m.setReturnCode(returnCode);

		out.write(m);
		return OK;
	}

}
