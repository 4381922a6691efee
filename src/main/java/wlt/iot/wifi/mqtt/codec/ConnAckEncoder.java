/*
 * Writes a four-byte connection acknowledgement: header byte 0x20, a remaining length of 2, a zero
 * reserved byte and the message's return code, which is the layout ConnAckDecoder reads back.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

import wlt.iot.wifi.mqtt.messages.ConnAckMessage;
import wlt.iot.wifi.mqtt.util.Utils;

/**
 *
 * 连接确认消息编码器
 * 
 */
public class ConnAckEncoder implements MessageEncoder<ConnAckMessage> {

	@Override
	public void encode(IoSession iosession, ConnAckMessage message, ProtocolEncoderOutput out) throws Exception {
		// The buffer is fixed at four bytes without auto-expand.
		IoBuffer buff = IoBuffer.allocate(4);
		// 固定头
		buff.put((byte) 0x20);
		// 剩余消息长度
		buff.put(Utils.encodeRemainingLength(2));
		// 预留字节
		buff.put((byte) 0x00);
		// 连接确认状态码
		buff.put(message.getReturnCode()).flip();
		out.write(buff);
	}

}
