package com.drabedor.smb;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SMB disk CIFS session class.
 */

public final class SMBCIFSDiskSession extends SMBDiskSession {

  //	Buffer size
  private static final int BUFFER_SIZE = 256;

  /**
   * Class constructor.
   *
   * @param share PCShare Share
   * @param id    int Session id
   */
  protected SMBCIFSDiskSession(PCShare share, int id) {
    super(share, id);
  }

  /**
   * Close the session.
   *
   * @exception IOException Error closing the session
   */
  public void CloseSession()
          throws IOException {

    // Set up the close session receive packet
    SMBPacket rxpkt = new SMBPacket();
    rxpkt.setCommand(113);
    rxpkt.setUserId(getUserId());
    rxpkt.setTreeId(m_treeid);

    // Exchange SMB packets to close the session
    rxpkt.ExchangeSMB(this, rxpkt);

    // Make sure the tree id is set to invalid
    m_treeid = -1;
  }

  /**
   * Create a new directory at this share
   *
   * @param path String
   * @return boolean
   * @exception IOException I/O error has occured.
   */
  public final boolean CreateDirectory(String path)
          throws IOException {

    // Create a create directory packet
    m_pkt.setCommand(0);
    m_pkt.setUserId(getUserId());
    m_pkt.setTreeId(getTreeId());
    m_pkt.setFlags(0);
    m_pkt.setFlags2(0);
    m_pkt.setParameterCount(0);

    // Build the packet data to add the directory
    StringBuffer pktbuf = new StringBuffer();
    pktbuf.append('\u0004');

    //  Build the path using the relative path to the current directory path
    if (path.startsWith("\\"))
      pktbuf.append(path);
    else
      pktbuf.append(PCShare.makePath(getWorkingDirectory(), path));
    pktbuf.append('\0');

    m_pkt.setBytes(pktbuf.toString().getBytes());

    // Send the create directory request to the remote server
    m_pkt.ExchangeSMB(this, m_pkt, true);

    // Return the success status
    if (m_pkt.isValidResponse())
      return true;
    return false;
  }

  /**
   * Delete a directory at this share
   *
   * @param dir String
   * @return boolean
   * @exception IOException I/O error has occured.
   */
  public final boolean DeleteDirectory(String dir)
          throws IOException {

    // Create a delete directory packet
    m_pkt.setCommand(1);
    m_pkt.setUserId(getUserId());
    m_pkt.setTreeId(getTreeId());
    m_pkt.setFlags(0);
    m_pkt.setFlags2(0);
    m_pkt.setParameterCount(0);

    // Build the packet data to delete the directory
    StringBuffer pktbuf = new StringBuffer();
    pktbuf.append('\u0004');

    //  Build the path using the relative path to the current directory path
    if (dir.startsWith("\\"))
      pktbuf.append(dir);
    else
      pktbuf.append(PCShare.makePath(getWorkingDirectory(), dir));
    pktbuf.append('\0');

    m_pkt.setBytes(pktbuf.toString().getBytes());

    // Send the delete directory request to the remote server
    m_pkt.ExchangeSMB(this, m_pkt, true);

    // Return the success status

    if (m_pkt.isValidResponse())
      return true;
    return false;
  }

  /**
   * Delete a file at this share
   *
   * @param path String
   * @param attr int
   * @exception IOException I/O error has occured.
   */
  public final void DeleteFile(String path, int attr)
          throws IOException {

    // Create a delete file packet
    m_pkt.setCommand(6);
    m_pkt.setUserId(getUserId());
    m_pkt.setTreeId(getTreeId());
    m_pkt.setParameterCount(1);
    m_pkt.setParameter(0, attr);

    // Build the packet data to delete the file
    StringBuffer pktbuf = new StringBuffer();
    pktbuf.append('\u0004');

    //  Build the path using the relative path to the current directory path
    if (path.startsWith("\\"))
      pktbuf.append(path);
    else
      pktbuf.append(PCShare.makePath(getWorkingDirectory(), path));
    pktbuf.append('\0');

    m_pkt.setBytes(pktbuf.toString().getBytes());

    // Send the delete file request to the remote server
    m_pkt.ExchangeSMB(this, m_pkt, true);
  }

  /**
   * Get the disk information for this session/share
   *
   * @return com.drabedor.smb.SMBDiskInfo
   * @exception IOException I/O error has occured.
   */
  public final SMBDiskInfo getDiskInformation()
          throws IOException {

    // Set up the request packet
    m_pkt.setCommand(128);
    m_pkt.setUserId(getUserId());
    m_pkt.setTreeId(getTreeId());
    m_pkt.setParameterCount(0);    // no parameters
    m_pkt.setByteCount(0);        // no data

    // Send the request to the remote server
    m_pkt.ExchangeSMB(this, m_pkt);

    // Check if the request was successful
    if (m_pkt.isValidResponse()) {
      int totalUnits = m_pkt.getParameter(0);
      int freeUnits = m_pkt.getParameter(1);
      int sectorsPerUnit = m_pkt.getParameter(2);
      int bytesPerSector = m_pkt.getParameter(3);

      return new SMBDiskInfo(getPCShare(), totalUnits, freeUnits, sectorsPerUnit, bytesPerSector);
    }
    return null;
  }

  /**
   * Return file information about the specified file/directory.
   *
   * @param name String
   * @return SMBFileInfo
   * @exception FileNotFoundException File does not exist.
   * @exception IOException I/O error has occured.
   */
  public final SMBFileInfo getFileInformation(String name)
          throws IOException, FileNotFoundException {

    // Create a query file information packet
    m_pkt.setCommand(8);

    // Build the header block
    m_pkt.setUserId(getUserId());
    m_pkt.setTreeId(getTreeId());

    // Attach parameter block
    m_pkt.setParameterCount(0);

    // Attach data block
    StringBuffer pktbuf = new StringBuffer();
    pktbuf.append('\u0004');

    //  Build the path using the relative path to the current directory path
    if (name.startsWith("\\"))
      pktbuf.append(name);
    else
      pktbuf.append(PCShare.makePath(getWorkingDirectory(), name));
    pktbuf.append('\0');

    m_pkt.setBytes(pktbuf.toString().getBytes());

    // Send the request to the remote server
    m_pkt.ExchangeSMB(this, m_pkt);

    // Check if the request was successful
    if (m_pkt.isValidResponse()) {

      // Get the file information parameters
      int attr = m_pkt.getParameter(0);
      int fdate = m_pkt.getParameter(1) + (m_pkt.getParameter(2) << 16);
      int fsize = m_pkt.getParameter(3) + (m_pkt.getParameter(4) << 16);

      // Build the file information object
      return new SMBFileInfo(name, fsize, attr, fdate);
    } else if (m_pkt.getErrorClass() == 1 &&
            m_pkt.getErrorCode() == 2) {

      // File does not exist
      throw new FileNotFoundException(name);
    }
    return null;
  }

  /**
   * Check if the specified path is a directory
   *
   * @param path String
   * @return boolean
   * @exception IOException I/O error has occured.
   */
  public final boolean isDirectory(String path)
          throws IOException {

    // Allocate a check directory packet
    SMBPacket tpkt = new SMBPacket();
    tpkt.setCommand(16);
    tpkt.setUserId(getUserId());
    tpkt.setTreeId(getTreeId());
    tpkt.setParameterCount(0);

    // Build the packet data to check the directory
    StringBuffer pktbuf = new StringBuffer();
    pktbuf.append('\u0004');

    // Build the path
    if (path.startsWith("\\"))
      pktbuf.append(path);
    else
      pktbuf.append(PCShare.makePath(getWorkingDirectory(), path));

    // Make sure the path ends in a backslash
    if (pktbuf.charAt(pktbuf.length() - 1) != '\\')
      pktbuf.append("\\");

    // Terminate the string and set the data bytes
    pktbuf.append('\0');
    tpkt.setBytes(pktbuf.toString().getBytes());

    // Exchange the SMB packets with the remote server
    tpkt.ExchangeSMB(this, tpkt);

    // Check if the response status code is success
    if (tpkt.isValidResponse())
      return true;
    return false;
  }

  /**
   * Open a file on the shared disk.
   *
   * @param filename String
   * @param mode     int
   * @return SMBFile
   * @exception IOException I/O error has occured.
   */
  public final SMBFile OpenFile(String filename, int mode)
          throws IOException {

    // Set up a request packet to open the file
    m_pkt.setCommand(45);
    m_pkt.setFlags(0);
    m_pkt.setParameterCount(15);
    m_pkt.setAndXCommand(255);
    m_pkt.setParameter(1, 0x00);
    m_pkt.setParameter(2, 0x01);
    m_pkt.setParameter(3, mode);
    m_pkt.setParameter(4, 0x00);
    m_pkt.setParameter(5, 0x00);
    m_pkt.setParameter(6, 0x00);
    m_pkt.setParameter(7, 0x00);

    //  Map the access mode to an open mode
    int openmode = 1;    // default is open existing file
    if (SMBAccessMode.AccessMode(mode) == 1)
      openmode = 18;
    else if (SMBAccessMode.AccessMode(mode) == 2)
      openmode = 17;

    m_pkt.setParameter(8, openmode);
    m_pkt.setParameter(9, 0x00);
    m_pkt.setParameter(10, 0x00);
    m_pkt.setParameter(11, 0x00);
    m_pkt.setParameter(12, 0x00);
    m_pkt.setParameter(13, 0x00);
    m_pkt.setParameter(14, 0x00);

    m_pkt.setUserId(getUserId());
    m_pkt.setTreeId(getTreeId());

    // Open an existing file or folder
    StringBuffer pktbuf = new StringBuffer();

    //  Build the path using the relative path to the current directory path
    if (filename.startsWith("\\"))
      pktbuf.append(filename);
    else
      pktbuf.append(PCShare.makePath(getWorkingDirectory(), filename));

    // Terminate the string and set the data bytes
    pktbuf.append('\0');

    m_pkt.setBytes(pktbuf.toString().getBytes());

    // Exchange the SMB packets with the remote server
    m_pkt.ExchangeSMB(this, m_pkt);

    // Check the response status code
    if (m_pkt.isValidResponse()) {

      // Get the file id, attributes and size
      int fid = m_pkt.getParameter(2);
      int attr = m_pkt.getParameter(3);
      int fsize = m_pkt.getParameter(6) +
              (m_pkt.getParameter(7) << 16);

      SMBFileInfo finfo = new SMBFileInfo(filename, fsize, attr);
      return new SMBCIFSFile(this, finfo, fid);
    }
    return null;
  }

  /**
   * Rename a file/directory
   *
   * @param oldFile String Old file name/path.
   * @param newFile String New file name/path.
   * @param dirFlag int   Directory search flag.
   * @return boolean        True if the request is successful, else false.
   * @exception IOException Error occurred renaming file.
   */
  public final boolean RenameFile(String oldFile, String newFile, int dirFlag)
          throws IOException {

    // Build the rename packet
    m_pkt.setCommand(7);
    m_pkt.setUserId(getUserId());
    m_pkt.setTreeId(getTreeId());
    m_pkt.setParameterCount(1);
    m_pkt.setParameter(0, dirFlag);

    // Build the packet data to rename the file
    StringBuffer pktbuf = new StringBuffer();

    //  Build the path using the relative path to the current directory path
    if (oldFile.startsWith("\\")) {
      pktbuf.append('\u0004');
      pktbuf.append(oldFile);
      pktbuf.append('\0');

      pktbuf.append('\u0004');
      pktbuf.append(newFile);
      pktbuf.append('\0');
    } else {
      pktbuf.append('\u0004');
      pktbuf.append(PCShare.makePath(getWorkingDirectory(), oldFile));

      // Terminate the string and add the new name
      pktbuf.append('\0');

      pktbuf.append('\u0004');
      if (newFile.startsWith("\\"))
        pktbuf.append(newFile);
      else
        pktbuf.append(PCShare.makePath(getWorkingDirectory(), newFile));
      pktbuf.append('\0');
    }

    // Set the packet bytes
    m_pkt.setBytes(pktbuf.toString().getBytes());

    // Exchange the SMB packets with the remote server
    m_pkt.ExchangeSMB(this, m_pkt, true);

    // Return the success status
    if (m_pkt.isValidResponse())
      return true;
    return false;
  }

  /**
   * Set file information
   *
   * @param name String
   * @param finfo com.drabedor.smb.SMBFileInfo
   * @param infoLevel int
   * @exception IOException Error setting file information.
   */
  public final void setFileInformation(String name, SMBFileInfo finfo, int infoLevel)
          throws IOException {

    // Build the file information packet
    m_pkt.setCommand(9);
    m_pkt.setUserId(getUserId());
    m_pkt.setTreeId(getTreeId());
    m_pkt.setFlags(0);
    m_pkt.setFlags2(0);

    // Set the parameters
    m_pkt.setParameterCount(8);

    // Add the file information to the parameter block
    m_pkt.setParameter(0, finfo.getFileAttributes());       //File attributes
    m_pkt.setParameter(1, finfo.getDateTime().asSMBTime());       //File time
    m_pkt.setParameter(2, finfo.getDateTime().asSMBDate());       //File date
    for (int i = 3; i < 8; i++)
      m_pkt.setParameter(i, 0);

    // Set the data for the packet
    StringBuffer pktbuf = new StringBuffer();

    // Add the path from the share
    pktbuf.append('\u0004');

    if (name.startsWith("\\"))
      pktbuf.append(name);
    else
      pktbuf.append(PCShare.makePath(getWorkingDirectory(), name));
    pktbuf.append('\0');

    m_pkt.setBytes(pktbuf.toString().getBytes());

    // Exchange the SMB packets with the remote server to set the file information
    m_pkt.ExchangeSMB(this, m_pkt, true);
  }

  /**
   * Start a search of the shared disk.
   *
   * @param name String
   * @param attr int
   * @return SMBSearchContext
   * @exception IOException I/O error has occured.
   */
  public final SMBSearchContext StartSearch(String name, int attr)
          throws IOException {

    // Create a remote search context using the SMB transact command
    SMBTransSearchContext srch = new SMBTransSearchContext(this, name, attr);

    // Start the remote search
    srch.StartSearch();

    // Return the remote context
    return srch;
  }
}
