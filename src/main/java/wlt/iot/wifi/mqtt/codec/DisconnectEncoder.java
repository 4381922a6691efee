/*
 * Writes the two-byte disconnect frame: header 0xE0, whose high nibble 14 matches
 * DisconnectDecoder, and a zero remaining length, since the message carries no fields.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

import wlt.iot.wifi.mqtt.messages.DisconnectMessage;

public class DisconnectEncoder implements MessageEncoder<DisconnectMessage> {


	@Override
	public void encode(IoSession iosession, DisconnectMessage message, ProtocolEncoderOutput out) throws Exception {
		IoBuffer buff = IoBuffer.allocate(2);
		// fix header
		buff.put((byte) 0xE0).put((byte) 0x00).flip();
		out.write(buff);
	}

}
