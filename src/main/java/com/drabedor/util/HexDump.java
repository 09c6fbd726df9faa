/*
 * Prints a byte range to standard output, one line per sixteen bytes: a four-digit hex offset, the
 * hex byte values, then their printable characters.
 */
package com.drabedor.util;

/**
 * Dumps a byte buffer to the standard output in hex and ASCII.
 */
public final class HexDump {

	/**
	 * Dump len bytes of the buffer, starting at off, 16 bytes a line.
	 */
	public static final void Dump(byte[] buf, int len, int off) {

		for (int line = 0; line < len; line += 16) {

			//	Offset, hex bytes and then the printable characters
			StringBuffer hex = new StringBuffer();
			StringBuffer ascii = new StringBuffer();
			hex.append(String.format("%04X  ", line));
			for (int i = line; i < line + 16; i++) {
				// Positions past len or past the array end print three spaces, which keeps the
				// character column aligned on a short last line.
				if (i < len && off + i < buf.length) {
					int val = buf[off + i] & 0xFF;
					hex.append(String.format("%02X ", val));
					// Only bytes 0x20 to 0x7E print as themselves; every other byte shows as a
					// dot.
					ascii.append(val >= 0x20 && val < 0x7F ? (char) val : '.');
				} else
					hex.append("   ");
			}
			System.out.println(hex.toString() + " " + ascii.toString());
		}
	}
}
