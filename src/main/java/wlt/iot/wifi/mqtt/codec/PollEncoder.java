/*
 * Encodes a poll request. The type nibble 0x50 is combined with the dup, QoS and retain bits from
 * Utils.encodeFlags. It is followed by the remaining length and, for QoS 1 or 2, a two-byte
 * message ID.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

import wlt.iot.wifi.mqtt.messages.AbstractMessage;
import wlt.iot.wifi.mqtt.messages.PollMessage;
import wlt.iot.wifi.mqtt.util.Utils;

/**
 *
 * POLL 请求消息编码
 * 
 */
public class PollEncoder implements MessageEncoder<PollMessage> {

	@Override
	public void encode(IoSession session, PollMessage message, ProtocolEncoderOutput out) throws Exception {
		// 据消息的重发标识、服务质量和保留标识，合成相应的控制报文标识结构
		byte flags = Utils.encodeFlags(message);
		// 分配buffer
		// 包括 第一字节Flags
		// 第二字节剩余长度
		// 2字节MessageID
		IoBuffer buff = IoBuffer.allocate(4);
		// 整体flag
		buff.put((byte) (0x50 | flags));
		// 剩余长度
		buff.put(Utils.encodeRemainingLength(message.getQos() == AbstractMessage.QOSType.LEAST_ONE || message.getQos() == AbstractMessage.QOSType.EXACTLY_ONCE ? 2 : 0));

		// QOS1或2时，MessageID才有效！
		if (message.getQos() == AbstractMessage.QOSType.LEAST_ONE || message.getQos() == AbstractMessage.QOSType.EXACTLY_ONCE) {
			// The exception is thrown before out.write, so nothing is sent for a QoS 1 or 2 poll
			// without an ID.
			if (message.getMessageID() == null) {

				throw new IllegalArgumentException("POLL消息QOS=1或2，未定义消息ID！");
			}
			Utils.writeWord(buff, message.getMessageID());
		}
		buff.flip();
		out.write(buff);
	}

}
