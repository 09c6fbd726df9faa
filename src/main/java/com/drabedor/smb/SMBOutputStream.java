/*
 * Adapts an SMBFile to java.io.OutputStream. Each write, flush and close passes straight to the
 * file, and the file does any buffering.
 */
package com.drabedor.smb;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that writes to a remote file.
 */
public class SMBOutputStream extends OutputStream {

	//	File that the stream writes to
	private SMBFile m_file;

	/**
	 * Class constructor.
	 *
	 * @param file SMBFile
	 */
	public SMBOutputStream(SMBFile file) {
		m_file = file;
	}

	/**
	 * Write a byte.
	 */
	public void write(int b) throws IOException {
		// The cast keeps only the low 8 bits of b, so 0x141 is sent as 0x41.
		byte[] buf = { (byte) b };
		m_file.Write(buf, 1, 0);
	}

	/**
	 * Write len bytes from the buffer at off.
	 */
	public void write(byte[] buf, int off, int len) throws IOException {
		// SMBFile takes the length before the offset, the reverse of OutputStream's argument
		// order.
		m_file.Write(buf, len, off);
	}

	/**
	 * Write any buffered data to the file.
	 */
	public void flush() throws IOException {
		m_file.Flush();
	}

	/**
	 * Close the file.
	 */
	public void close() throws IOException {
		m_file.Close();
	}
}
