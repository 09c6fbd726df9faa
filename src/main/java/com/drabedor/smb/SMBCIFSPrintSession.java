package com.drabedor.smb;

import java.io.IOException;

/**
 * SMB print session  class.
 */

final class SMBCIFSPrintSession extends SMBPrintSession {

  /**
   * Class constructor.
   *
   * @param share PCShare
   * @param id    int
   */
  protected SMBCIFSPrintSession(PCShare share, int id) {
    super(share, id);
  }

  /**
   * Open/create a spooled print file on the print server.
   *
   * @param name  String  name of file
   * @param modeType  int     second request parameter
   * @param openFlags int     first request parameter
   * @return SMBFile    Valid file if opened, else null
   * @exception IOException Error opening the file.
   */
  public final SMBFile OpenSpoolFile(String name, int modeType, int openFlags)
          throws IOException {

    // Set up a request packet to open the spooled print file
    m_pkt.setCommand(192);
    m_pkt.setFlags(0);
    m_pkt.setParameterCount(2);
    m_pkt.setParameter(0, openFlags);
    m_pkt.setParameter(1, modeType);

    m_pkt.setUserId(getUserId());
    m_pkt.setTreeId(getTreeId());

    // Pack the print file name
    //
    StringBuffer pktbuf = new StringBuffer();
    pktbuf.append('\u0004');
    pktbuf.append(name);
    pktbuf.append('\0');
    m_pkt.setBytes(pktbuf.toString().getBytes());

    // Exchange the SMB packets with the remote server
    //
    m_pkt.ExchangeSMB(this, m_pkt);

    // Check the response status code
    //
    if (m_pkt.isValidResponse()) {

      // Return a new SMBCIFSFile for the new spooled print file
      //
      int fid = m_pkt.getParameter(0);
      SMBFileInfo finfo = new SMBFileInfo(name, 0, 0);
      return new SMBCIFSFile(this, finfo, fid);
    }
    return null;
  }
}
