/*
 * Opens print spool files for core dialect servers by sending the request through a helper CIFS
 * print session, built once in the constructor.
 */
package com.drabedor.smb;

import java.io.IOException;

/**
 * Print session for the core SMB dialects.
 */
final class SMBCorePrintSession extends SMBPrintSession {

	//	The CIFS print session opens the spool file with the core open print file request, so the
	//	request goes through it, on this session's NetBIOS session and ids
	private SMBCIFSPrintSession m_core;

	/**
	 * Class constructor.
	 *
	 * @param share   PCShare
	 * @param dialect int
	 */
	protected SMBCorePrintSession(PCShare share, int dialect) {
		super(share, dialect);
		m_core = new SMBCIFSPrintSession(share, dialect);
	}

	/**
	 * Open a print spool file with the core open print file request.
	 *
	 * @param name  String  name of the print job
	 * @param modeType  int     second request parameter, the print mode
	 * @param openFlags int     first request parameter, the setup length
	 * @return SMBFile    Valid file if opened, else null
	 * @exception IOException Error opening the file.
	 */
	public final SMBFile OpenSpoolFile(String name, int modeType, int openFlags) throws IOException {
		// The helper takes this session's NetBIOS session, user id and tree id on every call, so
		// it sends on the current connection with the current ids. The two mode arguments are
		// passed through in the same order.
		m_core.setSession(getSession());
		m_core.setUserId(getUserId());
		m_core.setTreeId(getTreeId());
		return m_core.OpenSpoolFile(name, modeType, openFlags);
	}
}
