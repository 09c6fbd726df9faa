/*
 * Base class for a file opened on a remote share. It holds the session, the file details taken at
 * open time, the file id, a bit set of end-of-file and closed states, and the receive and transmit
 * buffer cursors. Subclasses fill those cursors when they implement Read, Write, Flush and Close.
 */
package com.drabedor.smb;

import java.io.IOException;

/**
 * File opened on a remote share.
 */
public abstract class SMBFile {

	//	State flags
	protected static final int EndOfFile = 1;
	/**
	 * The flags are separate bits, so both can be set at once: m_state 3 means the end of file was
	 * reached and the file is closed.
	 */
	protected static final int Closed = 2;

	//	Session, file details and file id
	protected SMBSession m_sess;
	private SMBFileInfo m_info;
	protected int m_FID;
	private int m_state;

	//	Receive buffer packet, data length, offset in the buffer and file position
	protected SMBPacket m_rxpkt;
	protected int m_rxlen;
	protected int m_rxoffset;
	protected int m_rxpos;

	//	Transmit buffer packet, data length, offset in the buffer and file position
	protected SMBPacket m_txpkt;
	protected int m_txlen;
	protected int m_txoffset;
	protected int m_txpos;

	/**
	 * Class constructor.
	 *
	 * @param sess  SMBSession
	 * @param finfo SMBFileInfo
	 * @param fid   int
	 */
	protected SMBFile(SMBSession sess, SMBFileInfo finfo, int fid) {
		m_sess = sess;
		m_info = finfo;
		m_FID = fid;
	}

	/**
	 * Set or clear a state flag, EndOfFile or Closed.
	 */
	protected final void setStateFlag(int flag, boolean sts) {
		// Only the named bit changes. Starting from m_state 1, setStateFlag(Closed, true) gives 3,
		// and then setStateFlag(EndOfFile, false) gives 2.
		if (sts)
			m_state |= flag;
		else
			m_state &= ~flag;
	}

	/**
	 * Check if the end of file has been reached.
	 */
	public final boolean atEndOfFile() {
		return (m_state & EndOfFile) != 0;
	}

	/**
	 * Check if the file is closed.
	 */
	public final boolean isClosed() {
		return (m_state & Closed) != 0;
	}

	/**
	 * Return the file size, as it was when the file was opened.
	 */
	public final int getFileSize() {
		// The size comes from the SMBFileInfo passed to the constructor, so bytes written since
		// the open are not counted.
		return m_info.getSize();
	}

	/**
	 * Close the file.
	 */
	public abstract void Close() throws IOException;

	/**
	 * Write any buffered data to the file.
	 */
	public abstract void Flush() throws IOException;

	/**
	 * Read up to siz bytes into the buffer at off, returning the count read.
	 */
	public abstract int Read(byte[] buf, int siz, int off) throws IOException;

	/**
	 * Write len bytes from the buffer at off, returning the count written.
	 */
	public abstract int Write(byte[] buf, int len, int off) throws IOException;
}
