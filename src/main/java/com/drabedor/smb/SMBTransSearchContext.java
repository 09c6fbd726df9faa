package com.drabedor.smb;

import com.drabedor.util.DataPacker;

import java.io.IOException;

/**
 * Search context using transaction requests.
 */
class SMBTransSearchContext implements SMBSearchContext {

	// Constants
	protected static final int FindFirstParamLen = 300;
	protected static final int PacketSize = 8192;
	protected static final int EntriesPerPacket = 50;

	// Find first/next flags
	protected static final int FlgCloseSearch = 0x0001;
	protected static final int FlgCloseAtEnd = 0x0002;
	protected static final int FlgReturnResumeKey = 0x0004;
	protected static final int FlgResumePrevious = 0x0008;
	protected static final int FlgBackupIntent = 0x0010;

	// Find information levels
	public static final int InfoStandard = 0x0001;
	public static final int InfoQueryEASize = 0x0002;
	public static final int InfoQueryEAsList = 0x0003;
	public static final int InfoDirInfo = 0x0101;
	public static final int InfoFullDirInfo = 0x102;
	public static final int InfoFileNameInfo = 0x0103;
	public static final int InfoFileDirInfo = 0x0104;

	// Standard level constants
	protected static final int ResumeKeyLen = 4;
	/**
	 * Each entry starts with a 4-byte resume key, and the offsets below are relative to the entry
	 * start: name length at 26, name at 27.
	 */
	protected static final int StdCreateDate = ResumeKeyLen;
	protected static final int StdCreateTime = StdCreateDate + 2;
	protected static final int StdAccessDate = StdCreateTime + 2;
	protected static final int StdAccessTime = StdAccessDate + 2;
	protected static final int StdWriteDate = StdAccessTime + 2;
	protected static final int StdWriteTime = StdWriteDate + 2;
	protected static final int StdFileSize = StdWriteTime + 2;
	protected static final int StdAllocSize = StdFileSize + 4;
	protected static final int StdAttributes = StdAllocSize + 4;
	protected static final int StdNameLength = StdAttributes + 2;
	protected static final int StdFileName = StdNameLength + 1;

	// Disk session that the search is being performed on
	private SMBDiskSession diskSession;

	// Search path and attributes
	private String searchPath;
	private int searchAttributes;

	// Search request and response packets and parameter buffers
	private SMBTransPacket packet = null;
	private byte paramBuffer[] = null;

	// Search id and offset of the resume file name
	private int searchId;
	private int nameOffset;

	// File list details
	private int entryIndex;
	private int entryCount;
	private int entryOffset;

	// End of search flag
	private boolean endOfSearch;

	/**
	 * Create an SMB search context for the required path
	 */
	protected SMBTransSearchContext(SMBDiskSession sess, String srchPath, int srchAttrib) {

		// Save the session for this search
		diskSession = sess;

		searchPath = srchPath;
		searchAttributes = srchAttrib;

		// Allocate the byte array for the find first parameters
		paramBuffer = new byte[FindFirstParamLen];
	}

	/**
	 * Continue search
	 */
	protected boolean ContinueSearch() throws IOException {

		// Check if this was the last packet of search results
		if (endOfSearch == true)
			return false;

		// Search id
		DataPacker.putIntelShort(searchId, paramBuffer, 0);

		// Number of entries to return
		DataPacker.putIntelShort(EntriesPerPacket, paramBuffer, 2);

		// Level of interest
		DataPacker.putIntelShort(InfoStandard, paramBuffer, 4);

		// Flags
		DataPacker.putIntelShort(FlgReturnResumeKey | FlgResumePrevious, paramBuffer, 10);

		// Copy the resume key of the current entry
		byte pkt[] = packet.getBuffer();
		// entryOffset still points at the last entry returned, because it only advances while
		// entries remain, so that entry's resume key is sent to continue after it.
		checkBounds(pkt, entryOffset, ResumeKeyLen);
		for (int i = 0; i < ResumeKeyLen; i++) {
			paramBuffer[6 + i] = pkt[entryOffset++];
		}

		// Copy the filename to the trans buffer
		int pos = 12;
		// A zero offset means no resume name is sent, so the parameter length stays 12.
		if (nameOffset != 0) {
			// The last name offset counts from the data block of the previous response
			nameOffset += packet.getDataOffset();
			checkBounds(pkt, nameOffset, 1);
			// Copies the resume name up to, but not including, its NUL. Copying stops at the
			// packet end and fails once the 300-byte parameter buffer is full.
			while (nameOffset < pkt.length && pkt[nameOffset] != 0) {
				if (pos >= paramBuffer.length)
					throw new IOException("Invalid search response");
				paramBuffer[pos++] = pkt[nameOffset++];
			}
		}

		// Initialize the transaction SMB
		packet.InitializeTransact(15, paramBuffer, pos, null, 0);
		packet.setParameter(2, 8);
		// With the 8192-byte packet this allows 8112 bytes of returned data.
		packet.setParameter(3, packet.getBuffer().length - 80);
		packet.setSetupParameter(0, 2);
		packet.setFlags(24);
		packet.setFlags2(1);

		// Send the request
		packet.ExchangeSMB(diskSession, packet);
		if (!packet.isValidResponse())
			return false;

		// Get the returned parameter block
		short prms[] = new short[4];

		// If the reply block is larger than prms or outside the buffer, the exception is dropped
		// and prms stays all zero, so entryCount is 0 and the search ends.
		try {
			packet.getParameterBlock(prms);
		} catch (ArrayIndexOutOfBoundsException ex) {
		}

		// Get the current index and entry count
		entryIndex = 0;
		entryCount = prms[0];

		if (entryCount == 0)
			return false;

		// Check if this is the last packet of search results
		if (prms[1] != 0)
			endOfSearch = true;
		else
			endOfSearch = false;

		// Get the name offset
		nameOffset = prms[3];

		// Get the data area
		entryOffset = packet.getDataOffset();

		// Indicate search restarted ok
		return true;
	}

	/**
	 * Return information about the next file in the search.
	 * 
	 * @return SMBFileInfo
	 */
	public final SMBFileInfo nextFileInfo() throws IOException {

		// Check if there are more files to return
		if (entryIndex == entryCount) {

			// Continue the search
			if (ContinueSearch() == false)
				return null;
		}

		// Access the current file information fields
		byte buf[] = packet.getBuffer();

		// Skip the date/time fields and get the file attributes
		checkBounds(buf, entryOffset, StdFileName);
		// StdFileName (27) covers every fixed field up to and including the name length byte.
		short wrtDate = DataPacker.getIntelShort(buf, entryOffset + StdWriteDate);
		short wrtTime = DataPacker.getIntelShort(buf, entryOffset + StdWriteTime);
		short attr = DataPacker.getIntelShort(buf, entryOffset + StdAttributes);

		// Get file size and name length
		int fileSize = DataPacker.getIntelInt(buf, entryOffset + StdFileSize);
		// Masked so name lengths of 128 to 255 are not read as negative.
		int nameLen = buf[entryOffset + StdNameLength] & 0xFF;
		int namePos = entryOffset + StdNameLength + 1;
		checkBounds(buf, namePos, nameLen);

		// Update the entry index
		entryIndex++;

		// If there are more entries in the particular search results set, point
		// the offset to the next entry
		if (entryIndex < entryCount)
			entryOffset = namePos + nameLen + 1;

		// Return the file information
		String fname = new String(buf, namePos, nameLen);
		return new SMBFileInfo(fname, fileSize, attr, wrtDate,
				wrtTime);
	}

	/**
	 * Return the next filename, or null if there are no more files to be
	 * returned from the search.
	 * 
	 * @return String
	 */
	public final String nextFileName() throws IOException {

		// Check if there are more files to return
		if (entryIndex == entryCount) {

			// Continue the search
			if (ContinueSearch() == false)
				return null;
		}

		// Access the current file information fields
		byte buf[] = packet.getBuffer();

		// Access the file name length
		checkBounds(buf, entryOffset, StdFileName);
		int nameLen = buf[entryOffset + StdNameLength] & 0xFF;
		int namePos = entryOffset + StdNameLength + 1;
		checkBounds(buf, namePos, nameLen);

		// Update the entry index
		entryIndex++;

		// If there are more entries in the particular search results set, point
		// the offset to the next entry
		if (entryIndex < entryCount)
			entryOffset = namePos + nameLen + 1;

		// Return the file name
		return new String(buf, namePos, nameLen);
	}

	/**
	 * Start the search
	 */
	public final void StartSearch() throws IOException {

		// Allocate the SMB packet for the search request
		if (packet == null) {

			// Create the find request packet
			packet = new SMBTransPacket(PacketSize);
			// User and tree ids are set only when the packet is first created, and a later
			// StartSearch reuses them.
			packet.setUserId(diskSession.getUserId());
			packet.setTreeId(diskSession.getTreeId());
		}

		// Set the packet flags
		packet.setFlags(24);
		packet.setFlags2(1);

		// Create the search path string
		StringBuffer str = new StringBuffer();
		// A path starting with a backslash is used as given; any other path is resolved against
		// the session working directory.
		if (searchPath.startsWith("\\"))
			str.append(searchPath);
		else
			str.append(PCShare.makePath(diskSession.getWorkingDirectory(),
					searchPath));
		// The name is sent NUL-terminated.
		str.append('\0');

		// Fill in the setup parameters for the packet
		DataPacker.putIntelShort(searchAttributes, paramBuffer, 0);

		// Number of entries to return
		DataPacker.putIntelShort(EntriesPerPacket, paramBuffer, 2);

		// Flags
		DataPacker.putIntelShort(FlgReturnResumeKey | FlgResumePrevious, paramBuffer, 4);

		// Find standard info
		DataPacker.putIntelShort(InfoStandard, paramBuffer, 6);

		// Clear the following four bytes
		DataPacker.putIntelInt(0x00, paramBuffer, 8);

		// Copy the filename string to the packet
		int pos = 12;
		// Name bytes use the platform default charset and start at 12, after the fixed fields.
		byte pathBytes[] = str.toString().getBytes();
		if (pos + pathBytes.length > paramBuffer.length)
			throw new IOException("Search failed");

		for (int i = 0; i < pathBytes.length; i++) {
			paramBuffer[pos++] = pathBytes[i];
		}

		// Initialize the transaction SMB
		packet.InitializeTransact(15, paramBuffer, pos, null, 0);
		packet.setParameter(2, 10);
		packet.setParameter(3, packet.getBuffer().length - 80);
		packet.setSetupParameter(0, 1);

		// Send the request
		packet.ExchangeSMB(diskSession, packet);
		if (!packet.isValidResponse())
			throw new IOException("Search failed");

		// Get the returned parameter block
		short prms[] = new short[5];

		// As in ContinueSearch, a failed read leaves prms all zero, so the search id and entry
		// count become 0.
		try {
			packet.getParameterBlock(prms);
		} catch (ArrayIndexOutOfBoundsException ex) {
		}

		// Get the search id
		searchId = prms[0];
		entryIndex = 0;
		entryCount = prms[1];
		nameOffset = prms[4];

		// Set the end of search flag
		if (prms[2] != 0)
			endOfSearch = true;
		else
			endOfSearch = false;

		// Get the data area
		entryOffset = packet.getDataOffset();
	}

	/**
	 * Start a search with a possibly modified path/attributes
	 * 
	 * @param path
	 *            String
	 * @param attr
	 *            int
	 */
	public final void StartSearch(String path, int attr) throws IOException {

		// Set the search attributes
		searchPath = path;
		// These values replace the ones given to the constructor and are used by every later
		// search on this context.
		searchAttributes = attr;

		// Start the search using the new path/attributes
		StartSearch();
	}

	/**
	 * Check that a region lies within the packet buffer.
	 */
	private static void checkBounds(byte buf[], int off, int len) throws IOException {
		// Written as a subtraction so that a large off plus len cannot overflow int and pass the
		// check.
		if (off < 0 || len < 0 || off > buf.length - len)
			throw new IOException("Invalid search response");
	}
}
