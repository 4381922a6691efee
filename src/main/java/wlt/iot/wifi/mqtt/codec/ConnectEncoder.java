/*
 * Serialises a connect request in three buffers. The first is a variable header with the protocol
 * name, version 3, the flag byte and the keep-alive. The second is a payload with the client ID,
 * username and password. The last is the final frame, which prepends header byte 0x10 and the
 * remaining length of both.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

import wlt.iot.wifi.mqtt.messages.ConnectMessage;
import wlt.iot.wifi.mqtt.util.Utils;

/**
 *
 * 连接消息编码器
 * 
 */
public class ConnectEncoder implements MessageEncoder<ConnectMessage> {

	@Override
	public void encode(IoSession iosession, ConnectMessage message, ProtocolEncoderOutput out) throws Exception {
		// 可变头
		IoBuffer b = IoBuffer.allocate(12);
		// 协议名称
		b.put(Utils.encodeString("MQIsdp"));
		// 协议版本
		b.put((byte) 0x03);

		// Each flag sits at the bit ConnectDecoder reads, and will QoS is masked to two bits
		// before shifting. Example: clean session, QoS 1, username and password give 0x02 | 0x08 |
		// 0x40 | 0x80 = 0xCA.
		byte cleanSession = (byte) (message.isCleanSession() ? 0x02 : 0x00);
		byte willFlag = (byte) (message.isWillFlag() ? 0x04 : 0x00);
		byte willQos = (byte) ((message.getWillQos() & 0x03) << 3);
		byte willRetain = (byte) (message.isWillRetain() ? (1 << 5) : 0x00);
		byte passwordFlag = (byte) (message.isPasswordFlag() ? 1 << 6 : 0x00);
		byte userFlag = (byte) (message.isUserFlag() ? 1 << 7 : 0x00);
		byte flags = (byte) (cleanSession | willFlag | willQos | willRetain | passwordFlag | userFlag);

		// 连接标志
		b.put(flags);
		// keepalive setKeepAlive
		Utils.writeWord(b, message.getKeepAlive());
		b.flip();
		// 信息内容
		IoBuffer buff = IoBuffer.allocate(12).setAutoExpand(true);

		// The fields nest: a username is written only after a client ID, and a password only after
		// a username, so a missing earlier field drops the later ones.
		if (message.getClientID() != null) {
			buff.put(Utils.encodeString(message.getClientID()));
			if (message.isUserFlag() && message.getUsername() != null) {
				buff.put(Utils.encodeString(message.getUsername()));
				if (message.isPasswordFlag() && message.getPassword() != null) {
					buff.put(Utils.encodeString(message.getPassword()));
				}
			}
		}
		buff.flip();

		// 载荷长度
		int messageSize = buff.remaining();
		// 剩余长度可能占用多个字节
		IoBuffer buff2 = IoBuffer.allocate(2 + messageSize + 12).setAutoExpand(true);
		// 固定头
		buff2.put((byte) 0x10);
		// 剩余消息长度
		buff2.put(Utils.encodeRemainingLength(messageSize + b.remaining()));
		// message头部结构
		buff2.put(b).put(buff).flip();

		out.write(buff2);
	}

}
