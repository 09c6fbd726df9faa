package com.drabedor.smb;

import java.io.IOException;

/**
 * Print session for the core SMB dialects.
 */
final class SMBCorePrintSession extends SMBPrintSession {

	/**
	 * Class constructor.
	 *
	 * @param share   PCShare
	 * @param dialect int
	 */
	protected SMBCorePrintSession(PCShare share, int dialect) {
		super(share, dialect);
	}

	/**
	 * Open a print spool file with the core open print file request.
	 *
	 * @param name  String  name of the print job
	 * @param index int     second request parameter, the print mode
	 * @param mode  int     first request parameter, the setup length
	 * @return SMBFile    Valid file if opened, else null
	 * @exception IOException Error opening the file.
	 */
	public final SMBFile OpenSpoolFile(String name, int index, int mode) throws IOException {

		//	Build the open print file request
		m_pkt.setCommand(192);
		m_pkt.setFlags(0);
		m_pkt.setParameterCount(2);
		m_pkt.setParameter(0, mode);
		m_pkt.setParameter(1, index);
		m_pkt.setUserId(getUserId());
		m_pkt.setTreeId(getTreeId());
		m_pkt.setBytes(("\004" + name + "\0").getBytes());

		//	Exchange the SMB packets with the remote server
		m_pkt.ExchangeSMB(this, m_pkt);
		if (!m_pkt.isValidResponse())
			return null;
		return new SMBCIFSFile(this, new SMBFileInfo(name, 0, 0), m_pkt.getParameter(0));
	}
}
