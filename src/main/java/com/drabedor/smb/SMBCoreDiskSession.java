/*
 * Implements disk operations for core dialect servers. Most operations go to a helper CIFS disk
 * session, while file open and directory search are done here. The helper is made once, but it
 * takes this session's NetBIOS session, user id and tree id before every call, so it always sends
 * on the current connection with the current ids.
 */
package com.drabedor.smb;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Disk session for the core SMB dialects.
 */
final class SMBCoreDiskSession extends SMBDiskSession {

	//	The CIFS session sends core SMBs for every request but open and search, so those requests
	//	go through it, on this session's NetBIOS session and ids
	private SMBCIFSDiskSession m_core;

	/**
	 * Class constructor.
	 *
	 * @param share   PCShare
	 * @param dialect int
	 */
	protected SMBCoreDiskSession(PCShare share, int dialect) {
		super(share, dialect);
		m_core = new SMBCIFSDiskSession(share, dialect);
	}

	/**
	 * Return the session that sends the core requests, with this session's NetBIOS session and
	 * ids.
	 */
	private SMBCIFSDiskSession coreSession() {
		m_core.setSession(getSession());
		m_core.setUserId(getUserId());
		m_core.setTreeId(getTreeId());
		return m_core;
	}

	public final boolean CreateDirectory(String path) throws IOException {
		return coreSession().CreateDirectory(path);
	}

	public final boolean DeleteDirectory(String dir) throws IOException {
		return coreSession().DeleteDirectory(dir);
	}

	public final void DeleteFile(String path, int attr) throws IOException {
		coreSession().DeleteFile(path, attr);
	}

	public final SMBDiskInfo getDiskInformation() throws IOException {
		return coreSession().getDiskInformation();
	}

	public final SMBFileInfo getFileInformation(String name) throws IOException, FileNotFoundException {
		return coreSession().getFileInformation(name);
	}

	public final boolean isDirectory(String path) throws IOException {
		return coreSession().isDirectory(path);
	}

	public final boolean RenameFile(String oldFile, String newFile, int dirFlag) throws IOException {
		return coreSession().RenameFile(oldFile, newFile, dirFlag);
	}

	public final void setFileInformation(String name, SMBFileInfo finfo, int infoLevel) throws IOException {
		coreSession().setFileInformation(name, finfo, infoLevel);
	}

	/**
	 * Open a file: a core open, or a core create for write only access.
	 *
	 * @param filename String
	 * @param mode     int
	 * @return SMBFile, or null if the file could not be opened
	 * @exception IOException I/O error has occured.
	 */
	public final SMBFile OpenFile(String filename, int mode) throws IOException {

		//	Build the open or create request
		boolean create = SMBAccessMode.AccessMode(mode) == 1;
		// Only write-only access, access part 1, sends command 3 to create the file. Read and
		// read/write modes send the open command 2 with the full mode word.
		m_pkt.setCommand(create ? 3 : 2);
		m_pkt.setFlags(0);
		m_pkt.setUserId(getUserId());
		m_pkt.setTreeId(getTreeId());
		if (create) {

			//	Attributes and creation time
			m_pkt.setParameterCount(3);
			// The create request carries zero attributes and a zero creation time.
			m_pkt.setParameter(0, 0);
			m_pkt.setParameter(1, 0);
			m_pkt.setParameter(2, 0);
		} else {

			//	Access mode and search attributes
			m_pkt.setParameterCount(2);
			m_pkt.setParameter(0, mode);
			m_pkt.setParameter(1, 0);
		}

		//	Add the path
		String path = filename.startsWith("\\") ? filename : PCShare.makePath(getWorkingDirectory(), filename);
		// A relative name is joined to the working directory, so a.txt is sent as \a.txt. The path
		// goes as an ASCII string, with a 0x04 format byte before it and a null after.
		m_pkt.setBytes(("\004" + path + "\0").getBytes());

		//	Exchange the SMB packets with the remote server
		m_pkt.ExchangeSMB(this, m_pkt);
		if (!m_pkt.isValidResponse())
			return null;

		//	An opened file has its attributes and size in the response, a created one is empty
		int attr = 0;
		int fsize = 0;
		// Reply word 0 is the file id. An open reply also gives the attributes in word 1 and the
		// size as low and high words 4 and 5, so words 0x0010 and 0x0002 make 131088 bytes. A
		// created file is taken as empty, with no attributes.
		if (!create) {
			attr = m_pkt.getParameter(1);
			fsize = m_pkt.getParameter(4) + (m_pkt.getParameter(5) << 16);
		}
		return new SMBCIFSFile(this, new SMBFileInfo(filename, fsize, attr), m_pkt.getParameter(0));
	}

	/**
	 * Start a search of the shared disk, with core search requests.
	 *
	 * @param name String
	 * @param attr int
	 * @return SMBSearchContext
	 * @exception IOException I/O error has occured.
	 */
	public final SMBSearchContext StartSearch(String name, int attr) throws IOException {
		// The context sends its first request at once, so a search that fails at the start throws
		// here.
		SMBCoreSearchContext srch = new SMBCoreSearchContext(this);
		srch.StartSearch(name, attr);
		return srch;
	}
}
