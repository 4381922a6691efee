/*
 * Parses a connect request of type 1. After the shared fixed header it checks the protocol name,
 * then reads the version, the flag byte and the keep-alive, followed by the length-prefixed client
 * ID, username and password. A wrong name, a will QoS of 3 or a clear username flag is rejected
 * with NOT_OK. Any string still short of data returns NEED_DATA.
 */
package wlt.iot.wifi.mqtt.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

import wlt.iot.wifi.mqtt.messages.ConnectMessage;
import wlt.iot.wifi.mqtt.util.Utils;

public class ConnectDecoder extends LSNDecoder {

    @Override
    public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
        return Utils.checkDecodable((byte) 1, in);
    }

    @Override
    public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        ConnectMessage message = new ConnectMessage();
        if (decodeCommonHeader(message, in) == NEED_DATA) {
            return NEED_DATA;
        }

        int remainingLength = message.getRemainingLength();
        //最低协议格式
        if (in.remaining() < 10) {
            return NEED_DATA;
        }
        byte[] data = new byte[6];
        //skip protocol name length
        in.skip(2);
        in.get(data);
        String pgn = new String(data, "UTF-8");

        //protocol names match
        if (!"MQIsdp".equals(pgn)) {
            return NOT_OK;
        }
        message.setProtocolName(pgn);

        message.setProcotolVersion(in.get());
        // 连接标志位:
        // 1		CleanSession
        // 2		WillFlag
        // 4:3	WillQos
        // 5		WillRetain
        // 6		密码标志
        // 7		用户名标志
        byte flag = in.get();
        // Bit 0 is not read. Example: flag 0xC2 gives cleanSession true, will off, will QoS 0,
        // retain off, and both the password and username flags set.
        boolean cleanSession = (flag & 0x02) >> 1 == 1;
        boolean willFlag = (flag & 0x04) >> 2 == 1;
        byte willQos = (byte) ((flag & 0x18) >> 3);
        // The two bits can encode 3, which is outside the accepted range of 0 to 2.
        if (willQos > 2) {
            return NOT_OK;
        }
        boolean willRetain = ((flag & 0x20) >> 5) == 1;
        boolean passwordFlag = ((flag & 0x40) >> 6) == 1;
        boolean userFlag = ((flag & 0x80) >> 7) == 1;
        // A username is mandatory here. Past this check userFlag is always true, so the username
        // branch below always runs.
        if (!userFlag) {
            return NOT_OK;
        }
        message.setCleanSession(cleanSession);
        message.setWillFlag(willFlag);
        message.setWillQos(willQos);
        message.setWillRetain(willRetain);
        message.setPasswordFlag(passwordFlag);
        message.setUserFlag(userFlag);

        message.setKeepAlive(Utils.readWord(in));

        // A remaining length of exactly 10 ends the message after the keep-alive, with no client
        // ID or credentials read.
        if (remainingLength == 10) {
            out.write(message);
            return OK;
        }

        String clientID = Utils.decodeString(in);
        if (clientID == null) {
            return NEED_DATA;
        }
        message.setClientID(clientID);

        if (userFlag) {
            String username = Utils.decodeString(in);
            if (username == null) {
                return NEED_DATA;
            }
            message.setUsername(username);
        }

        if (passwordFlag) {
            String password = Utils.decodeString(in);
            if (password == null) {
                return NEED_DATA;
            }
            message.setPassword(password);
        }
        out.write(message);

        return OK;
    }

}
