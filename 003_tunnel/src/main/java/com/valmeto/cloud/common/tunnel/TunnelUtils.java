package com.valmeto.cloud.common.tunnel;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers of the tunnel frame format: ints are 4 bytes, big-endian, on both sides of the tunnel.
 */
public final class TunnelUtils {

	private TunnelUtils() {
	}

	/**
	 * Reads a 4-byte big-endian int.
	 * @throws EOFException when the stream ends inside the int
	 */
	public static int readInt(InputStream in) throws IOException {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException("Tunnel stream ended inside a frame");
			}
			value = (value << 8) | b;
		}
		return value;
	}

	/** Writes the int as 4 bytes, big-endian. */
	public static void writeInt(int value, OutputStream out) throws IOException {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	/** Lines of 16 bytes: offset, the bytes in hex, and the printable ones as text. */
	public static String hexDump(byte[] data, int offset, int length) {
		StringBuilder sb = new StringBuilder();
		int end = Math.min(data.length, offset + length);
		for (int line = offset; line < end; line += 16) {
			sb.append(String.format("%n%08x ", line - offset));
			StringBuilder text = new StringBuilder();
			for (int i = line; i < line + 16; i++) {
				if (i < end) {
					int b = data[i] & 0xff;
					sb.append(String.format(" %02x", b));
					text.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
				} else {
					sb.append("   ");
				}
			}
			sb.append("  ").append(text);
		}
		return sb.toString();
	}
}
