/*
 * Writes a PushMessage as a type-3 frame. Topic, id and payload are first built in an
 * auto-expanding buffer, so their total length is known before the first byte and the remaining
 * length are written in front of them.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

import wlt.iot.wifi.mqtt.messages.AbstractMessage;
import wlt.iot.wifi.mqtt.messages.PushMessage;
import wlt.iot.wifi.mqtt.util.Utils;

/**
 *
 * PUSH 消息编码: topic, 16-bit message id and the payload as it is
 * 
 */
public class PushEncoder implements MessageEncoder<PushMessage> {

	@Override
	public void encode(IoSession session, PushMessage message, ProtocolEncoderOutput out) throws Exception {
		if (message.getQos() == AbstractMessage.QOSType.RESERVED) {
			throw new IllegalArgumentException("PUSH消息使用的保留QOS位！");
		}
		if (message.getTopicName() == null || message.getTopicName().isEmpty()) {
			throw new IllegalArgumentException("PUSH消息未定义话题名称！");
		}

		IoBuffer varHeader = IoBuffer.allocate(2).setAutoExpand(true);
		varHeader.put(Utils.encodeString(message.getTopicName()));
		// The id field is always written, as 0 when the message has none, because PushDecoder
		// always reads it.
		Utils.writeWord(varHeader, message.getMessageID() == null ? 0 : message.getMessageID());
		varHeader.put(message.getPayload());
		varHeader.flip();

		int len = varHeader.remaining();
		// Five extra bytes cover the first byte plus at most four remaining-length bytes.
		IoBuffer buff = IoBuffer.allocate(len + 5);
		// For QoS LEAST_ONE with retain set, the flags are 0x02 | 0x01, which gives a first byte
		// of 0x33.
		buff.put((byte) (0x30 | Utils.encodeFlags(message)));
		buff.put(Utils.encodeRemainingLength(len));
		buff.put(varHeader);
		buff.flip();
		out.write(buff);
	}

}
