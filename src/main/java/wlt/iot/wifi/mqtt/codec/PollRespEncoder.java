/*
 * Builds a poll response. The topic, the message ID and the payload compressed by Utils.Compress
 * form the body, behind header byte 0x60 and the body's remaining length. PollRespDecoder reads
 * the same layout and decompresses the payload.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

import wlt.iot.wifi.mqtt.messages.AbstractMessage;
import wlt.iot.wifi.mqtt.messages.PollRespMessage;
import wlt.iot.wifi.mqtt.util.Utils;

/**
 *
 * POLL 响应消息编码
 * 包含可变头和 Topic
 * 
 */
public class PollRespEncoder implements MessageEncoder<PollRespMessage> {

	@Override
	public void encode(IoSession session, PollRespMessage message, ProtocolEncoderOutput out) throws Exception {
		// A reserved QoS, or a null or empty topic, is refused with IllegalArgumentException
		// before any buffer is built.
		if (message.getQos() == AbstractMessage.QOSType.RESERVED) {
			throw new IllegalArgumentException("POLL消息使用的保留QOS位！");
		}
		if (message.getTopicName() == null || message.getTopicName().isEmpty()) {
			throw new IllegalArgumentException("POLL消息未定义话题名称！");
		}

		IoBuffer varHeader  = IoBuffer.allocate(2).setAutoExpand(true);
		varHeader.put(Utils.encodeString(message.getTopicName()));
		Utils.writeWord(varHeader, message.getMessageID());
		varHeader.put(Utils.Compress(message.getPayload()));
		varHeader.flip();
			
		// 整体flag，QoS=0，无RETAIN
		byte flag =  (byte) (0x60 |0x00);
		// 剩余长度
		int len = varHeader.remaining();
		// 分配buffer
		// 包括 第一字节Flags
		// 第二字节剩余长度
		// topic、2 字节MessageID 和压缩后的内容
		IoBuffer buff = IoBuffer.allocate(len  + 2).setAutoExpand(true);
		buff.put(flag);
		buff.put(Utils.encodeRemainingLength(len));


		buff.put(varHeader);
		buff.flip();
		out.write(buff);
	}

}
