/*
 * Static helpers that read and write little-endian 16 and 32 bit values, and null-terminated byte
 * and UTF-16LE strings, at an offset in a byte array. The 32 bit forms are built from two 16 bit
 * halves, low half first.
 */
package com.drabedor.util;

/**
 * Packs and unpacks Intel (little-endian) values and strings in byte buffers.
 */
public final class DataPacker {

	/**
	 * Unpack a 16 bit Intel format value.
	 */
	public static final short getIntelShort(byte[] buf, int off) {
		// Each byte is masked to stop sign extension. Bytes 0x34, 0x12 give 0x1234, and bytes
		// 0xFF, 0xFF give (short) -1.
		return (short) ((buf[off] & 0xFF) + ((buf[off + 1] & 0xFF) << 8));
	}

	/**
	 * Unpack a 32 bit Intel format value.
	 */
	public static final int getIntelInt(byte[] buf, int off) {
		// The low half is masked back to the range 0 to 65535 so its sign does not spread into the
		// high half. The high half's sign becomes bit 31.
		return (getIntelShort(buf, off) & 0xFFFF) + (getIntelShort(buf, off + 2) << 16);
	}

	/**
	 * Pack a 16 bit value in Intel format.
	 */
	public static final void putIntelShort(int val, byte[] buf, int off) {
		buf[off] = (byte) val;
		buf[off + 1] = (byte) (val >> 8);
	}

	/**
	 * Pack a 32 bit value in Intel format.
	 */
	public static final void putIntelInt(int val, byte[] buf, int off) {
		putIntelShort(val, buf, off);
		putIntelShort(val >> 16, buf, off + 2);
	}

	/**
	 * Unpack an ASCII string that ends at a null byte or after maxlen bytes.
	 */
	public static final String getString(byte[] buf, int off, int maxlen) {

		//	Find the end of the string, within the buffer
		int len = 0;
		// Stops at a zero byte, at maxlen, or at the end of the array. With maxlen 8 over the
		// bytes "AB\0...", the result is "AB".
		while (len < maxlen && off + len < buf.length && buf[off + len] != 0)
			len++;
		return new String(buf, off, len);
	}

	/**
	 * Unpack a Unicode (UTF-16LE) string that ends at a null character or after maxlen bytes.
	 */
	public static final String getUnicodeString(byte[] buf, int off, int maxlen) {

		//	Collect characters up to the null character
		StringBuffer str = new StringBuffer();
		// Only whole two-byte characters are read, so an odd maxlen drops its last byte: maxlen 5
		// from off 0 reads at most two characters.
		for (int i = off; i + 1 < off + maxlen && i + 1 < buf.length; i += 2) {
			char ch = (char) getIntelShort(buf, i);
			if (ch == 0)
				break;
			str.append(ch);
		}
		return str.toString();
	}
}
