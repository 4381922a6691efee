package wlt.iot.wifi.mqtt.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.demux.MessageDecoderAdapter;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

import wlt.iot.wifi.mqtt.messages.AbstractMessage;

/**
 * 编解码工具: the field encodings the codec shares.
 */
public class Utils {

	/**
	 * OK when the message type in the high four bits of the first byte is the given one.
	 */
	public static MessageDecoderResult checkDecodable(byte type, IoBuffer in) {
		if (in.remaining() < 1) {
			return MessageDecoderAdapter.NEED_DATA;
		}
		byte h1 = in.get();
		byte messageType = (byte) ((h1 & 0x00F0) >> 4);
		return messageType == type ? MessageDecoderAdapter.OK : MessageDecoderAdapter.NOT_OK;
	}

	/**
	 * Reads the remaining length (7 bits a byte, low group first); -1 when its bytes are not all here.
	 */
	public static int decodeRemainingLenght(IoBuffer in) {
		int multiplier = 1;
		int value = 0;
		byte digit;
		do {
			if (in.remaining() < 1) {
				return -1;
			}
			digit = in.get();
			value += (digit & 0x7F) * multiplier;
			multiplier *= 128;
		} while ((digit & 0x80) != 0);
		return value;
	}

	public static IoBuffer encodeRemainingLength(int value) {
		if (value > 268435455 || value < 0) {
			throw new IllegalArgumentException("Value should in range 0..268435455 found " + value);
		}
		IoBuffer encoded = IoBuffer.allocate(4);
		do {
			byte digit = (byte) (value % 128);
			value = value / 128;
			if (value > 0) {
				digit = (byte) (digit | 0x80);
			}
			encoded.put(digit);
		} while (value > 0);
		encoded.flip();
		return encoded;
	}

	/** How many bytes encodeRemainingLength takes for len. */
	public static int numBytesToEncode(int len) {
		if (len < 128) {
			return 1;
		}
		if (len < 16384) {
			return 2;
		}
		if (len < 2097152) {
			return 3;
		}
		return 4;
	}

	/** A UTF-8 string after its 16-bit length; null when it is not all here. */
	public static String decodeString(IoBuffer in) {
		if (in.remaining() < 2) {
			return null;
		}
		int strLen = readWord(in);
		if (in.remaining() < strLen) {
			return null;
		}
		byte[] strRaw = new byte[strLen];
		in.get(strRaw);
		return new String(strRaw, StandardCharsets.UTF_8);
	}

	public static IoBuffer encodeString(String str) {
		byte[] raw = str.getBytes(StandardCharsets.UTF_8);
		IoBuffer out = IoBuffer.allocate(2 + raw.length);
		writeWord(out, raw.length);
		out.put(raw).flip();
		return out;
	}

	/** 16 bits, most significant byte first. */
	public static int readWord(IoBuffer in) {
		int msb = in.get() & 0x00FF;
		int lsb = in.get() & 0x00FF;
		return (msb << 8) | lsb;
	}

	public static void writeWord(IoBuffer out, int value) {
		out.put((byte) ((value & 0xFF00) >> 8));
		out.put((byte) (value & 0x00FF));
	}

	/** The low four bits of the first byte: DUP, QoS and RETAIN. */
	public static byte encodeFlags(AbstractMessage message) {
		byte flags = 0;
		if (message.isDupFlag()) {
			flags |= 0x08;
		}
		if (message.isRetainFlag()) {
			flags |= 0x01;
		}
		flags |= ((message.getQos().ordinal() & 0x03) << 1);
		return flags;
	}

	public static byte[] Compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 16);
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	public static byte[] UnCompress(byte[] data) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
		byte[] buf = new byte[1024];
		while (!inflater.finished()) {
			int n = inflater.inflate(buf);
			if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
				throw new DataFormatException("truncated data");
			}
			out.write(buf, 0, n);
		}
		inflater.end();
		return out.toByteArray();
	}

	/** count bytes of src from start. */
	public static byte[] subBytes(byte[] src, int start, int count) {
		byte[] bs = new byte[count];
		System.arraycopy(src, start, bs, 0, count);
		return bs;
	}

	public static String bytesToHexString(byte[] src) {
		StringBuilder sb = new StringBuilder();
		if (src == null) {
			return null;
		}
		for (byte b : src) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
