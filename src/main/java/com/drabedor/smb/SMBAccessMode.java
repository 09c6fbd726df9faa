/*
 * Takes the access part of an open mode from its low three bits, so 0x42 gives 2.
 */
package com.drabedor.smb;

/**
 * SMB file open modes.
 */
final class SMBAccessMode {

	/**
	 * Return the access part of an open mode: 0 read, 1 write, 2 read/write.
	 */
	public static final int AccessMode(int mode) {
		return mode & 0x07;
	}
}
