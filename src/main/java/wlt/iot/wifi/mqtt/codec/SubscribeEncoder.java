/*
 * Builds a type-8 SUBSCRIBE frame: the first byte and the remaining length, followed by the id,
 * the length-prefixed topic and one QoS byte.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

import wlt.iot.wifi.mqtt.messages.SubscribeMessage;
import wlt.iot.wifi.mqtt.util.Utils;

/**
 *
 * SUBSCRIBE 消息编码: message id, one topic and its QoS
 * 
 */
public class SubscribeEncoder implements MessageEncoder<SubscribeMessage> {

	@Override
	public void encode(IoSession session, SubscribeMessage message, ProtocolEncoderOutput out) throws Exception {
		IoBuffer varHeader = IoBuffer.allocate(2).setAutoExpand(true);
		// A missing id is written as 0; Client.subscribe always sets one.
		Utils.writeWord(varHeader, message.getMessageID() == null ? 0 : message.getMessageID());
		varHeader.put(Utils.encodeString(message.getTopicName()));
		varHeader.put(message.getRequestedQos());
		varHeader.flip();

		int len = varHeader.remaining();
		IoBuffer buff = IoBuffer.allocate(len + 5);
		// SubscribeMessage defaults to QoS LEAST_ONE, so this byte is 0x80 | 0x02 = 0x82.
		buff.put((byte) (0x80 | Utils.encodeFlags(message)));
		buff.put(Utils.encodeRemainingLength(len));
		buff.put(varHeader);
		buff.flip();
		out.write(buff);
	}

}
