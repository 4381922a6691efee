/*
 * Passes the link's messages through a MINA DemuxingProtocolCodecFactory that has an encoder and a
 * decoder class registered for each of the eight message types, on an in-memory
 * ProtocolCodecSession. encode drains the encoder's output queue after each message into one byte
 * array, keeping message order; decode feeds an array to the decoder and drains whatever whole
 * messages it produced. The session and decoder stay the same across calls within a test, and the
 * split-read test depends on the decoder holding a partial message until the next call completes
 * it. The last test checks Utils' remaining-length helpers against each other.
 */
package com.ellarex.ellarex2;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.junit.Before;
import org.junit.Test;

import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wlt.iot.wifi.mqtt.codec.*;
import wlt.iot.wifi.mqtt.messages.*;
import wlt.iot.wifi.mqtt.util.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The link's wire format: every message the client, broker and charger exchange, and the codec's
 * POLL, goes through its encoder and back through its decoder unchanged, several in one stream or
 * split across reads.
 */
public class LinkCodecTest {
    private ProtocolCodecSession session;
    private ProtocolEncoder encoder;
    private ProtocolDecoder decoder;

    @Before
    public void setUp() throws Exception {
        // Encoders are chosen by the message's class; decoders are not tied to a class and are
        // picked by the demuxing decoder from the incoming bytes.
        DemuxingProtocolCodecFactory codec = new DemuxingProtocolCodecFactory();
        codec.addMessageEncoder(ConnectMessage.class, ConnectEncoder.class);
        codec.addMessageEncoder(ConnAckMessage.class, ConnAckEncoder.class);
        codec.addMessageEncoder(SubscribeMessage.class, SubscribeEncoder.class);
        codec.addMessageEncoder(PushMessage.class, PushEncoder.class);
        codec.addMessageEncoder(PingReqMessage.class, PingReqEncoder.class);
        codec.addMessageEncoder(PingRespMessage.class, PingRespEncoder.class);
        codec.addMessageEncoder(DisconnectMessage.class, DisconnectEncoder.class);
        codec.addMessageEncoder(PollMessage.class, PollEncoder.class);
        codec.addMessageDecoder(ConnectDecoder.class);
        codec.addMessageDecoder(ConnAckDecoder.class);
        codec.addMessageDecoder(SubscribeDecoder.class);
        codec.addMessageDecoder(PushDecoder.class);
        codec.addMessageDecoder(PingReqDecoder.class);
        codec.addMessageDecoder(PingRespDecoder.class);
        codec.addMessageDecoder(DisconnectDecoder.class);
        codec.addMessageDecoder(PollDecoder.class);
        session = new ProtocolCodecSession();
        // a stream transport, where a message may come in pieces
        session.setTransportMetadata(new DefaultTransportMetadata("test", "stream", false, true,
                SocketAddress.class, IoSessionConfig.class, Object.class));
        // One encoder and one decoder per session, reused by every encode and decode call in a
        // test.
        encoder = codec.getEncoder(session);
        decoder = codec.getDecoder(session);
    }

    @Test
    public void everyMessageSurvivesEncodingAndDecodingInOneStream() throws Exception {
        ConnectMessage connect = new ConnectMessage();
        connect.setCleanSession(true);
        connect.setKeepAlive(60);
        connect.setClientID("clientid000000000042");
        connect.setUserFlag(true);
        connect.setUsername("user");
        connect.setPasswordFlag(true);
        connect.setPassword("secret");
        ConnAckMessage ack = new ConnAckMessage();
        // Checks that an arbitrary return code survives as a byte.
        ack.setReturnCode((byte) 5);
        SubscribeMessage subscribe = new SubscribeMessage();
        subscribe.setMessageID(7);
        subscribe.setTopicName("charger/A0B1C2D3E4F5/000000000042");
        // 200 bytes: the remaining length takes two bytes
        byte[] big = new byte[200];
        for (int i = 0; i < big.length; i++) {
            // Values 128 to 199 become negative bytes, so the payload also covers bytes with the
            // high bit set.
            big[i] = (byte) i;
        }
        PushMessage push = new PushMessage();
        push.setTopicName("charger/000000000042/A0B1C2D3E4F5");
        push.setPayload(big);

        // All seven messages share one buffer and must come back in the order written.
        List<Object> got = decode(encode(connect, ack, subscribe, push,
                new PingReqMessage(), new PingRespMessage(), new DisconnectMessage()));

        assertEquals(7, got.size());
        ConnectMessage c = (ConnectMessage) got.get(0);
        assertTrue(c.isCleanSession());
        assertEquals(60, c.getKeepAlive());
        assertEquals("clientid000000000042", c.getClientID());
        assertEquals("user", c.getUsername());
        assertEquals("secret", c.getPassword());
        assertEquals(5, ((ConnAckMessage) got.get(1)).getReturnCode());
        SubscribeMessage s = (SubscribeMessage) got.get(2);
        assertEquals(Integer.valueOf(7), s.getMessageID());
        assertEquals("charger/A0B1C2D3E4F5/000000000042", s.getTopicName());
        PushMessage p = (PushMessage) got.get(3);
        assertEquals("charger/000000000042/A0B1C2D3E4F5", p.getTopicName());
        assertArrayEquals(big, p.getPayload());
        assertTrue(got.get(4) instanceof PingReqMessage);
        assertTrue(got.get(5) instanceof PingRespMessage);
        assertTrue(got.get(6) instanceof DisconnectMessage);
    }

    @Test
    public void aPushSplitAcrossReadsIsDecodedOnceWhole() throws Exception {
        PushMessage push = new PushMessage();
        push.setTopicName("charger");
        push.setPayload(new byte[] { (byte) 0xAA, 0x55, 0x02, 0x02, 0x01, 0x05 });
        byte[] bytes = encode(push);

        // Cuts after the first byte, after five bytes, and one byte short of the end; for a cut of
        // bytes.length - 1 only the last payload byte arrives in the second read. Each first part
        // must yield nothing and the second exactly one message.
        for (int cut : new int[] { 1, 5, bytes.length - 1 }) {
            List<Object> got = new ArrayList<>(decode(Arrays.copyOfRange(bytes, 0, cut)));
            assertTrue("nothing before the rest arrives, cut " + cut, got.isEmpty());
            got.addAll(decode(Arrays.copyOfRange(bytes, cut, bytes.length)));
            assertEquals(1, got.size());
            assertEquals("charger", ((PushMessage) got.get(0)).getTopicName());
            assertArrayEquals(push.getPayload(), ((PushMessage) got.get(0)).getPayload());
        }
    }

    @Test
    public void aPollCarriesAMessageIdOnlyAboveQosZero() throws Exception {
        PollMessage mostOnce = new PollMessage();
        PollMessage leastOnce = new PollMessage();
        leastOnce.setQos(AbstractMessage.QOSType.LEAST_ONE);
        leastOnce.setMessageID(9);

        // The trailing PingReq decoding correctly shows each poll consumed exactly its own bytes.
        List<Object> got = decode(encode(mostOnce, leastOnce, new PingReqMessage()));

        assertEquals(3, got.size());
        // A poll left at its default QoS carries no message ID, so it decodes as null.
        assertEquals(null, ((PollMessage) got.get(0)).getMessageID());
        assertEquals(Integer.valueOf(9), ((PollMessage) got.get(1)).getMessageID());
        assertTrue(got.get(2) instanceof PingReqMessage);
    }

    @Test
    public void aConnectWithoutUserNameIsRefused() throws Exception {
        ConnectMessage connect = new ConnectMessage();
        connect.setClientID("clientid000000000042");
        try {
            // Encoding is expected to go through; the test passes only if decoding raises
            // ProtocolDecoderException.
            decode(encode(connect));
            fail("decoded a CONNECT without user name");
        } catch (ProtocolDecoderException expected) {
        }
    }

    @Test
    public void remainingLengthTakesTheBytesTheDecodersCountOn() {
        // Boundaries of MQTT's variable-length field: 127/128 move from one byte to two,
        // 16383/16384 from two to three, 2097151/2097152 from three to four, and 268435455 is the
        // largest four-byte value.
        for (int n : new int[] { 0, 127, 128, 16383, 16384, 2097151, 2097152, 268435455 }) {
            IoBuffer encoded = Utils.encodeRemainingLength(n);
            // The encoded size must equal numBytesToEncode, the count the decoders rely on, and
            // decoding must return n.
            assertEquals(Utils.numBytesToEncode(n), encoded.remaining());
            assertEquals(n, Utils.decodeRemainingLenght(encoded));
        }
    }

    private byte[] encode(AbstractMessage... messages) throws Exception {
        // Starts at 64 bytes and grows as needed, for example for the 200-byte push.
        IoBuffer all = IoBuffer.allocate(64).setAutoExpand(true);
        for (AbstractMessage m : messages) {
            encoder.encode(session, m, session.getEncoderOutput());
            Object out;
            while ((out = session.getEncoderOutputQueue().poll()) != null) {
                all.put((IoBuffer) out);
            }
        }
        // flip turns the written bytes into the readable range, so remaining() is the encoded
        // length.
        all.flip();
        byte[] bytes = new byte[all.remaining()];
        all.get(bytes);
        return bytes;
    }

    private List<Object> decode(byte[] bytes) throws Exception {
        // A message cut short yields nothing on the output queue until its remaining bytes arrive.
        decoder.decode(session, IoBuffer.wrap(bytes), session.getDecoderOutput());
        List<Object> got = new ArrayList<>();
        Object m;
        while ((m = session.getDecoderOutputQueue().poll()) != null) {
            got.add(m);
        }
        return got;
    }
}
