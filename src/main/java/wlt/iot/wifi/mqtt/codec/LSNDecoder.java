/*
 * Base for the demux decoders here. decodeCommonHeader reads the first header byte and the
 * remaining length, then fills the message's type, dup, QoS, retain and length fields. It signals
 * NEED_DATA when either part is not yet buffered.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.demux.MessageDecoderAdapter;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

import wlt.iot.wifi.mqtt.messages.AbstractMessage;
import wlt.iot.wifi.mqtt.util.Utils;

/**
 * 解码器基类
 * 
 */
public abstract class LSNDecoder extends MessageDecoderAdapter {

	protected MessageDecoderResult decodeCommonHeader(AbstractMessage message, IoBuffer in) {
		if (in.remaining() < 2) {
			return NEED_DATA;
		}
		// 高四位为message分类
		byte h1 = in.get();
		// 第1字节
		byte messageType = (byte) ((h1 & 0x00F0) >> 4);
		boolean dupFlag = ((byte) ((h1 & 0x0008) >> 3)) == 1;
		// QOS获取
		byte qosLevel = (byte) ((h1 & 0x0006) >> 1);
		byte retainFlag = (byte) (h1 & 0x0001);

		// 第2字节
		int remainingLength = Utils.decodeRemainingLenght(in);

		//dont have engough data to be decoded
		if (remainingLength == -1) {
			return NEED_DATA;
		}
		// 字段赋值
		message.setMessageType(messageType);

		message.setDupFlag(dupFlag);
		message.setQos(AbstractMessage.QOSType.values()[qosLevel]);
		message.setRetainFlag(retainFlag == 1);
		// 剩余帧长度
		message.setRemainingLength(remainingLength);
		return OK;
	}
}
