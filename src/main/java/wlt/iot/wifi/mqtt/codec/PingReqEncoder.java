/*
 * Writes the two-byte ping request frame: header 0xC0, whose high nibble 12 is the type
 * PingReqDecoder claims, then a zero remaining length for the empty body.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

import wlt.iot.wifi.mqtt.messages.PingReqMessage;

/**
 *
 * PING请求消息编码器
 * 
 */
public class PingReqEncoder implements MessageEncoder<PingReqMessage> {
	@Override
	public void encode(IoSession session, PingReqMessage message, ProtocolEncoderOutput out) throws Exception {
		IoBuffer buff = IoBuffer.allocate(2);
		// 固定头
		buff.put((byte) 0xC0).put((byte) 0x00).flip();
		out.write(buff);
	}

}
