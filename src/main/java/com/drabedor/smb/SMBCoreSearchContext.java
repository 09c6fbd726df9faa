/*
 * Walks a directory listing with the core search command, asking for up to 50 entries per request
 * and handing them out one at a time. StartSearch must run first; it builds the full path and
 * sends the first request. nextFileName and nextFileInfo share one cursor into the last reply.
 * When that cursor is used up, the next request resumes after the key of the last entry returned.
 */
package com.drabedor.smb;

import com.drabedor.util.DataPacker;

import java.io.IOException;
import java.util.Arrays;

/**
 * Search context using the core search request.
 */
class SMBCoreSearchContext implements SMBSearchContext {

	//	Entries asked for in each request
	protected static final int EntriesPerPacket = 50;

	//	Directory entry layout: resume key, attribute, time, date, size and name
	protected static final int ResumeKeyLen = 21;
	protected static final int EntryAttr = 21;
	protected static final int EntryTime = 22;
	protected static final int EntryDate = 24;
	protected static final int EntrySize = 26;
	protected static final int EntryName = 30;
	protected static final int NameLen = 13;
	/**
	 * Each 43 byte entry starts with a 21 byte resume key, followed by the attribute byte, the
	 * time and date words, a 4 byte size and a 13 byte name.
	 */
	protected static final int EntryLen = 43;

	//	Disk session that the search is being performed on
	private SMBDiskSession m_sess;

	//	Search path and attributes
	private String m_path;
	private int m_attr;

	//	Search packet, and the resume key of the last entry returned
	private SMBPacket m_pkt;
	private byte[] m_resumeKey;

	//	Entries in the current response
	private int m_index;
	private int m_count;
	private int m_offset;

	/**
	 * Class constructor.
	 *
	 * @param sess SMBDiskSession
	 */
	protected SMBCoreSearchContext(SMBDiskSession sess) {
		m_sess = sess;
		m_pkt = new SMBPacket();
	}

	/**
	 * Start a search.
	 *
	 * @param path String
	 * @param attr int
	 */
	public final void StartSearch(String path, int attr) throws IOException {
		m_path = path.startsWith("\\") ? path : PCShare.makePath(m_sess.getWorkingDirectory(), path);
		m_attr = attr;
		// An empty resume key makes the first request start from the beginning of the listing.
		m_resumeKey = new byte[0];

		//	A first reply that fails, other than with no more files (ERRDOS 18), fails the search
		if (ContinueSearch() == false && m_pkt.isValidResponse() == false
			&& (m_pkt.getErrorClass() != 1 || m_pkt.getErrorCode() != 18))
			throw new IOException("Search failed");
	}

	/**
	 * Ask for the next block of entries, after the resume key.
	 *
	 * @return boolean true if entries were returned
	 */
	private boolean ContinueSearch() throws IOException {

		//	Build the search request: maximum count and attributes, the path and the resume key
		m_index = 0;
		m_count = 0;
		m_pkt.setCommand(129);
		m_pkt.setFlags(0);
		m_pkt.setUserId(m_sess.getUserId());
		m_pkt.setTreeId(m_sess.getTreeId());
		m_pkt.setParameterCount(2);
		m_pkt.setParameter(0, EntriesPerPacket);
		m_pkt.setParameter(1, m_attr);

		// The data is the path as an ASCII string (0x04, path, null), then a variable block (0x05)
		// holding the 2 byte key length and the key. The key has zero length on the first request.
		byte[] path = ("\004" + m_path + "\0\005").getBytes();
		byte[] buf = m_pkt.getBuffer();
		int pos = m_pkt.getByteOffset();
		System.arraycopy(path, 0, buf, pos, path.length);
		pos += path.length;
		DataPacker.putIntelShort(m_resumeKey.length, buf, pos);
		pos += 2;
		System.arraycopy(m_resumeKey, 0, buf, pos, m_resumeKey.length);
		m_pkt.setByteCount(pos + m_resumeKey.length - m_pkt.getByteOffset());

		//	Send the request, an error response ends the search
		m_pkt.ExchangeSMB(m_sess, m_pkt);
		if (!m_pkt.isValidResponse())
			return false;

		//	The entries follow the count, a 5 byte and the data length
		m_count = m_pkt.getParameter(0);
		// The entries start 3 bytes into the data, after the 0x05 format byte and the 2 byte block
		// length. A valid reply with no entries also ends the search.
		m_offset = m_pkt.getByteOffset() + 3;
		if (m_count == 0)
			return false;

		//	Keep the resume key of the last entry for the next request
		int last = m_offset + (m_count - 1) * EntryLen;
		// With 50 entries, the last one sits at offset + 49 * 43, which is offset + 2107. Its key
		// is copied out because the next request is built in the same buffer, and the path
		// overwrites it there before the key is appended.
		m_resumeKey = Arrays.copyOfRange(buf, last, last + ResumeKeyLen);
		return true;
	}

	/**
	 * Return the buffer offset of the next entry, or -1 at the end of the search.
	 */
	private int nextEntry() throws IOException {
		// Once every entry of this reply has been handed out, the next block is fetched. The
		// method returns -1 when that request fails or returns no entries.
		if (m_index == m_count && ContinueSearch() == false)
			return -1;
		return m_offset + EntryLen * m_index++;
	}

	/**
	 * Return the file name of the next matching file, or null at the end of the search.
	 */
	public final String nextFileName() throws IOException {
		int off = nextEntry();
		if (off == -1)
			return null;
		return DataPacker.getString(m_pkt.getBuffer(), off + EntryName, NameLen);
	}

	/**
	 * Return the file information of the next matching file, or null at the end of the search.
	 */
	public final SMBFileInfo nextFileInfo() throws IOException {
		int off = nextEntry();
		if (off == -1)
			return null;
		byte[] buf = m_pkt.getBuffer();
		String name = DataPacker.getString(buf, off + EntryName, NameLen);
		int size = DataPacker.getIntelInt(buf, off + EntrySize);
		short date = DataPacker.getIntelShort(buf, off + EntryDate);
		short time = DataPacker.getIntelShort(buf, off + EntryTime);
		return new SMBFileInfo(name, size, buf[off + EntryAttr] & 0xFF, date, time);
	}
}
