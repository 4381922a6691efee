/*
 * Turns a type-3 frame into a PushMessage: fixed header, length-prefixed topic, two-byte id, then
 * the rest as payload. When the topic or the payload has not fully arrived, the buffer is rewound
 * to the frame start and NEED_DATA is returned, so the whole frame is decoded again once more
 * bytes come in.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wlt.iot.wifi.mqtt.messages.PushMessage;
import wlt.iot.wifi.mqtt.util.Utils;

/**
 * PUSH 消息解码: topic, 16-bit message id, then the payload as it was sent.
 */
public class PushDecoder extends LSNDecoder {

    private static Logger LOG = LoggerFactory.getLogger(PushDecoder.class);

    @Override
    public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
        // Type 3 matches the 0x30 high nibble that PushEncoder writes.
        return Utils.checkDecodable((byte) 3, in);
    }

    @Override
    public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {

        LOG.debug("decode invoked with buffer " + in);

        // Kept so a partial frame can be rewound, and so the bytes already consumed can be counted
        // when the payload size is worked out.
        int start = in.position();

        PushMessage m = new PushMessage();
        if (decodeCommonHeader(m, in) == NEED_DATA) {
            return NEED_DATA;
        }

        int remainingLength = m.getRemainingLength();
        String topic = Utils.decodeString(in);
        if (topic == null) {
            in.position(start);
            return NEED_DATA;
        }
        m.setTopicName(topic);
        m.setMessageID(Utils.readWord(in));

        // remaining length - message id(16 bit) - topic length(topic.length + 2 bytes)
        int payloadSize = remainingLength - (in.position() - start - 2) + (Utils.numBytesToEncode(remainingLength) - 1);
        // A negative size means the remaining length is shorter than the topic and id just read.
        if (payloadSize < 0) {
            return NOT_OK;
        }
        if (in.remaining() < payloadSize) {
            in.position(start);
            return NEED_DATA;
        }
        byte[] payload = new byte[payloadSize];
        in.get(payload);
        m.setPayload(payload);
        out.write(m);

        return OK;
    }
}
