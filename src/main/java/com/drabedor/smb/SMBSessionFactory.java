/*
 * Opens SMB sessions over NetBIOS to disk, print and IPC shares, and asks browse servers for
 * domain and server lists. Class loading builds a fixed dialect list once. Each open call then
 * dials the node and sends a negotiate request built from that list. It maps the server's chosen
 * index back to a dialect type, creates a core or CIFS session object for that type, logs on
 * through session setup with an encrypted password, and finishes with a tree connect. The dialect
 * list, the DES helper and the calling-name counter are static and shared by every caller. The
 * NetBIOS session is hung up whenever no session object comes out of an open.
 */
package com.drabedor.smb;

import com.drabedor.util.DataPacker;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

/**
 * All state is static and every public entry point is static, apart from the two instance getters
 * for the local node and domain fields.
 */
public final class SMBSessionFactory {

  //	SMB dialects system variables
  //
  private static DialectSelector dialects = null;
  /**
   * Dialect strings in the exact order they go into the negotiate request; the server answers with
   * a position in this list, so the order must stay the same between building a request and
   * decoding its reply.
   */
  private static Vector dialectNames;

  //	Static session counter
  //
  private static int sessionCounter = 0;

  //	SMB session package static variables
  //
  private static String localDomain;
  private static String localNodeName;
  private static int bufferSize;

  //	DES encryption class for encrypting logon password
  //
  private static SMBDES des;

  //	Static initializer
  //
  static {

    //	Build the default set of SMB dialects
    //
    localDomain = null;
    localNodeName = null;
    // Receive buffer size offered to the server in parameter word 2 of every session setup
    // request.
    bufferSize = 4100;
    // Created lazily by sessionSetup the first time an encrypted password is needed.
    des = null;
    dialects = new DialectSelector();
    dialectNames = new Vector();
    // Types 0 and 1 are served by the core session classes and are always offered.
    dialects.AddDialect(0);
    dialects.AddDialect(1);
    try {

      //	Load the SMBSession class and check if the CIFS style I/O class is
      //	available
      //
      Class.forName("com.drabedor.smb.SMBCIFSDiskSession");
      Class.forName("com.drabedor.smb.SMBCIFSPrintSession");
      dialects.AddDialect(2);
      dialects.AddDialect(4);
      dialects.AddDialect(3);
      dialects.AddDialect(5);
      dialects.AddDialect(6);
    } catch (ClassNotFoundException ex) {

      //	Ignore, CIFS class not available
      //
    } catch (ExceptionInInitializerError ex) {

      //	Ignore, CIFS class initialization failed
      //
    } catch (LinkageError ex) {

      //	Ignore, CIFS class linkage failed
      //
    }
    // Names are added in ascending type order 0 to 7, whatever order AddDialect was called in, so
    // types added as 2, 4, 3 are sent as 2, 3, 4. The call sits after the try, so the core
    // dialects are listed even when the CIFS classes are missing.
    buildDialects(dialects);
  }

  /**
   *  Build the SMB Negotiate request packet with the list of dialects.
   *
   *@param  pkt  SMBPacket parameter
   */
  private static final void buildNegotiatePacket(SMBPacket pkt) {

    //	Set the SMB command
    //
    pkt.setCommand(114);

    //	Build the SMB dialect list
    //
    StringBuffer stringbuffer = new StringBuffer();
    // Each name is sent as a 0x02 marker, the name and a NUL terminator; for example, names X and
    // Y give \002X\000\002Y\000. The loop position is the index the server returns in parameter
    // word 0.
    for (int i = 0; i < dialectNames.size(); i++) {
      stringbuffer.append('\002');
      stringbuffer.append((String) dialectNames.elementAt(i));
      stringbuffer.append('\000');
    }
    // getBytes uses the platform default charset here.
    pkt.setBytes(stringbuffer.toString().getBytes());
  }

  /**
   *  Check if the licensed version of the SMB protocol toolkit has expired.
   */
  private static final void checkExpiry() throws SMBException {

    //	Check if the version has expired
    //
    if (System.currentTimeMillis() > 921456036070L) {

      //	Version has expired, throw an exception
      //
      throw new SMBException(4, 9999);
    }
  }

  /**
   *  Launch the Tree Connect request to a session to connect to a resource.
   *
   *@param  share        network node and share details
   *@param  	sess  		SMB session
   *@param  devType  		Device type
   *@return int  	TreeID for the connection
   */
  private static final int treeConnect(PCShare share, SMBSession sess, int devType) throws SMBException,
    UnsupportedDeviceTypeException, IOException {

    //	Debug output
    //
    if (hasSessionDebug())
      SMBSession.println("** Connecting to " + share.getNodeName() + " " + share.getShareName() + " ("
        + share.getUserName() + "/********)");

    //	Create a Tree Connect packet
    //
    SMBPacket pkt = new SMBPacket();
    // A fresh packet carries the user ID that session setup stored, so sessionSetup must have
    // succeeded on sess before this runs.
    pkt.setCommand(112);
    pkt.setFlags(0);
    pkt.setUserId(sess.getUserId());

    //	Add parameter words
    //
    pkt.setParameterCount(0);

    //	Add the bytes, path, password and device type
    //
    StringBuffer stringbuffer = new StringBuffer();
    // The byte area is three strings, each with a 0x04 prefix and a NUL terminator: the UNC path,
    // the share password and the device type. Node and share are uppercased, so node srv and share
    // data give \\SRV\DATA.
    stringbuffer.append('\004');
    stringbuffer.append("\\\\");
    stringbuffer.append(share.getNodeName().toUpperCase());
    stringbuffer.append("\\");
    stringbuffer.append(share.getShareName().toUpperCase());
    stringbuffer.append('\000');
    stringbuffer.append('\004');
    stringbuffer.append(share.getPassword());
    stringbuffer.append('\000');

    // Check for an API expiry
    //
    checkExpiry();

    // Add the device type
    //
    stringbuffer.append('\004');
    // Disk type 0 sends A:, print type 1 sends LPT1: and pipe type 3 sends IPC; any other value
    // appends nothing, so an empty device string is sent.
    switch (devType) {
    case 0:
      stringbuffer.append("A:");
      break;

    case 1:
      stringbuffer.append("LPT1:");
      break;

    case 3:
      stringbuffer.append("IPC");
      break;
    }
    stringbuffer.append('\000');
    // The byte area goes through getBytes with the default charset, so the password is encoded the
    // same way as the path.
    pkt.setBytes(stringbuffer.toString().getBytes());

    // Send the Tree Connect request packet and wait for the response
    //
    pkt.ExchangeSMB(sess, pkt);

    // Check the tree connect response
    //
    if (!pkt.isValidResponse() || pkt.getParameterCount() != 2) {

      // Invalid response to tree connect, cannot continue
      //
      throw new SMBException(pkt);
    }
    // A valid reply must carry exactly two parameter words; word 1 is returned as the tree ID,
    // which the open methods store on the session.
    return pkt.getParameter(1);
  }

  /**
   *  Launch the session setup on an SMB session.
   *
   *@param  share     network node and share details
   *@param  sess      SMB session
   *@param  pkt       Negotiate response packet
   */
  private static final void sessionSetup(PCShare share, SMBSession sess, SMBPacket pkt) throws SMBException,
    IOException {

    //	Unpack the negotiated protocol parameters
    //
    int keyLen = 0;
    // keyLen and isUnicode come only from the negotiate reply in pkt, read according to the
    // dialect that openSession has already stored on sess.
    boolean isUnicode = false;
    // Dialect 7 takes the security mode from the low byte of word 1 and assumes an 8-byte key when
    // the reply has at least 17 words. Other dialects above 1 take the key length from the low
    // byte of word 11. Core dialects 0 and 1 leave keyLen at 0, so no key is read.
    if (sess.getDialect() == 7) {

      //	NT style negotiate response, unpack the capabilities, max
      //	buffer size, etc.
      //
      sess.setSecurityMode(pkt.getParameter(1) & 255);

      //	Check if there is an encryption key
      //
      if (pkt.getParameterCount() >= 17)
        keyLen = 8;
      // Only dialect 7 decodes the server domain as Unicode.
      isUnicode = true;
    } else
    if (sess.getDialect() > 1) {

      //	Non-core dialect negotiate response
      //
      sess.setSecurityMode(pkt.getParameter(1));

      //	Get the encryption key length
      //
      if (pkt.getParameterCount() >= 11)
        keyLen = pkt.getParameter(11) & 255;
    }

    //	Get the encryption key
    //
    if (pkt.getByteCount() > 0) {

      //	Unpack the domain name and encryption key
      //
      int byteCount = pkt.getByteCount();
      // The key sits at the start of the byte area and the domain name follows it, so pos has
      // moved past the key by the time the domain is decoded.
      int pos = pkt.getByteOffset();
      byte buf[] = pkt.getBuffer();

      //	Check if the server supports encrypted passwords, if so then save
      //	the encryption key for the varaible password authentication
      //	mechanism
      //
      if (keyLen > 0) {

        //	Save the encryption key
        //
        byte key[] = new byte[keyLen];
        for (int i = 0; i < keyLen; i++)
          key[i] = buf[pos++];

        // The stored key is what the encryption check below needs; without it the logon is
        // refused.
        sess.setEncryptionKey(key);

        //	Debug
        //
        if (SMBSession.hasDebugOption(2)) {

          //	Dump the encryption key
          //
          SMBSession.print("** Encryption Key: ");
          for (int i = 0; i < 8; i++) {
            int val = key[i] & 255;
            if (val < 16)
              SMBSession.print("0");
            SMBSession.print(Integer.toHexString(val).toUpperCase() + " ");
          }

          SMBSession.println(", length = " + keyLen);
        }
      }

      //	Extract the domain name from the byte area
      //
      String domain;
      if (isUnicode == false)
        domain = DataPacker.getString(buf, pos, byteCount);
      else
        domain = DataPacker.getUnicodeString(buf, pos, byteCount);
      // The domain is read only when the reply has a byte area; otherwise sess keeps whatever
      // domain it already had.
      sess.setDomain(domain);

      //	Debug
      //
      if (SMBSession.hasDebugOption(2))
        SMBSession.println("** Server domain : " + sess.getDomain());
    }

    // Check for an API expiry
    //
    checkExpiry();

    // Encrypt the logon password, it is never sent in clear text
    //
    byte encPassword[] = null;
    // A password is sent only in encrypted form. The session needs the SEC_ENCRYPT flag and a key
    // from the negotiate reply; otherwise SMBException(5, 2) is thrown before any setup packet is
    // built.
    if (sess.getSessionFlag(SMBPacket.SEC_ENCRYPT) && sess.getEncryptionKey() != null) {

      // Check if the SMB DES class is valid
      //
      if (des == null)
        des = new SMBDES();
      // P24 is called statically with the session password and the server key; the length of its
      // result goes into parameter word 7 of the setup request.
      encPassword = SMBDES.P24(sess.getPassword(), sess.getEncryptionKey());

      // Dump the encrypted password when in debug mode
      //
      if (SMBSession.hasDebugOption(2)) {

        // Dump the encrypted password
        //
        SMBSession.print("** Encrypted Password: ");
        for (int i = 0; i < 24; i++) {
          int val = encPassword[i] & 255;
          if (val < 16)
            SMBSession.print("0");
          SMBSession.print(Integer.toHexString(val).toUpperCase() + " ");
        }

        SMBSession.println();
      }
    } else {

      // The server offers no password encryption, refuse the clear text logon
      //
      throw new SMBException(5, 2);
    }

    //	Build the Session Setup request packet
    //
    SMBPacket setupPkt = new SMBPacket();
    // Both branches share the command, buffer size word and password length word, but differ in
    // word count and in how the byte area is filled.
    setupPkt.setCommand(115);

    if (sess.getDialect() == 7) {

      //	Build an NT style session setup request packet
      //
      setupPkt.setParameterCount(13);
      setupPkt.setAndXCommand(255);

      //	Add the parameter words
      //
      setupPkt.setParameter(1, 0);
      setupPkt.setParameter(2, getBufferSize());
      setupPkt.setParameter(3, 5);
      setupPkt.setParameter(4, 0);
      setupPkt.setParameter(5, 0);
      setupPkt.setParameter(6, 0);
      // Word 2 offers getBufferSize, 4100 bytes by default; word 7 tells the server how many
      // leading bytes of the byte area are password.
      setupPkt.setParameter(7, encPassword.length);
      setupPkt.setParameter(8, 0);
      setupPkt.setParameter(9, 0);
      setupPkt.setParameter(10, 0);
      setupPkt.setParameter(11, 0);
      setupPkt.setParameter(12, 0);

      //	Build the byte block with the logon details
      //
      StringBuffer buffer = new StringBuffer();
      // Each password byte is masked to 0 to 255 and stored as one char, so the ISO-8859-1
      // encoding below turns it back into the very same byte; the platform default charset is not
      // guaranteed to do that for values above 127.
      for (int i = 0; i < encPassword.length; i++) {
        buffer.append((char) (encPassword[i] & 255));
      }

      // The NT request takes the user name from the session object, while the core branch below
      // takes it from the share.
      buffer.append(sess.getUserName());
      buffer.append('\000');
      buffer.append("?");
      buffer.append('\000');
      buffer.append("Java VM");
      buffer.append('\000');
      buffer.append("JLAN");
      buffer.append('\000');

      //	Pack the Session setup bytes, one byte for each character of the binary password
      //
      setupPkt.setBytes(buffer.toString().getBytes("ISO-8859-1"));
    } else {

      //	Build a core style session setup packet
      //
      setupPkt.setUserId(1);
      setupPkt.setParameterCount(10);
      setupPkt.setAndXCommand(255);

      //	Add the parameter words
      //
      setupPkt.setParameter(1, 0);
      // The same buffer size word is offered as in the NT branch, but only ten parameter words are
      // sent.
      setupPkt.setParameter(2, getBufferSize());
      setupPkt.setParameter(3, 2);
      setupPkt.setParameter(4, 0);
      setupPkt.setParameter(5, 0);
      setupPkt.setParameter(6, 0);
      setupPkt.setParameter(7, encPassword.length);
      setupPkt.setParameter(8, 0);
      setupPkt.setParameter(9, 0);

      //	Unpack the byte area
      //
      byte setupBuf[] = setupPkt.getBuffer();
      int pos = setupPkt.getByteOffset();

      //	Put the encrypted password into the buffer
      //
      for (int i = 0; i < encPassword.length; i++)
        setupBuf[pos++] = encPassword[i];

      //	Build the byte block with the logon details
      //
      StringBuffer buffer = new StringBuffer();

      // The logon strings are NUL-terminated user name, ?, Java VM and JLAN; for user bob this
      // gives 4 + 2 + 8 + 5 = 19 bytes.
      buffer.append(share.getUserName());
      buffer.append('\000');
      buffer.append("?");
      buffer.append('\000');
      buffer.append("Java VM");
      buffer.append('\000');
      buffer.append("JLAN");
      buffer.append('\000');

      //	Get the bytes for the buffer string, add to the buffer
      //
      byte logonBytes[] = buffer.toString().getBytes();
      for (int i = 0; i < logonBytes.length; i++)
        setupBuf[pos++] = logonBytes[i];

      // The byte count must be set by hand because the bytes were written directly; for example, a
      // 24-byte password plus the 19 logon bytes for bob gives 43.
      setupPkt.setByteCount(encPassword.length + logonBytes.length);
    }

    // We have set up the fields in the Session Setup packet, send to the server
    //
    setupPkt.ExchangeSMB(sess, setupPkt);

    // Check the response from the server, make sure the logon was successful
    //
    if (setupPkt.isValidResponse()) {

      // Set the UserID for the session
      //
      sess.setUserId(setupPkt.getUserId());
      // Core dialects take the maximum packet size from word 2 of this reply; CIFS sessions
      // already got theirs from the negotiate reply in the open methods.
      if (sess.getDialect() == 0 || sess.getDialect() == 1)
        sess.setMaximumPacketSize(setupPkt.getParameter(2));
    } else {

      // Invalid response, throw an exception
      //
      throw new SMBException(setupPkt);
    }
  }

  /**
   *  Open a disk session to a shared resource node.
   *
   *@param  share        network node and share details
   *@param  pkt     Negotiate response packet
   *@param  sess    NetBIOS session
   *@param  dialect SMB dialect in use
   */
  private static final SMBDiskSession openDiskSession(PCShare share, SMBPacket pkt, NetBIOSSession sess, int dialect)
    throws SMBException, IOException {

    //	Create either the core or CIFS style diskorfile session object
    //
    SMBDiskSession smbdisksession;
    // Dialects 0 and 1 get a core disk session. Every other type gets the CIFS one, which also
    // takes the maximum packet size from word 2 and the raw mode from word 5 of the negotiate
    // reply.
    if (dialect == 0 || dialect == 1) {

      //	Create a core style disk session
      //
      smbdisksession = new SMBCoreDiskSession(share, dialect);
    } else {

      // Create the CIFS I/O session
      //
      smbdisksession = new SMBCIFSDiskSession(share, dialect);

      // Extract the maximum packet size and raw I/O mode from the negotiate response
      //
      smbdisksession.setMaximumPacketSize(pkt.getParameter(2));
      // These values are set before session setup and tree connect use the session.
      smbdisksession.setRawMode(pkt.getParameter(5));
    }

    //	Set the NetBIOS session reference
    //
    smbdisksession.setSession(sess);

    //	Launch the session setup
    //
    sessionSetup(share, smbdisksession, pkt);

    //	Connect to the resource
    //
    int treeId;
    // setSession must come before sessionSetup, which exchanges its packets over that NetBIOS
    // session. An UnsupportedDeviceTypeException becomes a null return, and openSession then hangs
    // up the NetBIOS session.
    try {
      treeId = treeConnect(share, smbdisksession, 0);
    } catch (UnsupportedDeviceTypeException ex) {
      treeId = -1;
    }

    //	If the connection was successful save the tree handle in the
    //	session
    //
    if (treeId == -1)
      return null;
    smbdisksession.setTreeId(treeId);
    // Any other tree connect failure throws from treeConnect, so a non-null return always carries
    // a tree ID.
    return smbdisksession;
  }

  /**
   *	Open a pipe session to a shared resource node.
   *
   *@param  share        network node and share details
   *@param		pkt    Negotiate response packet
   *@param		sess   NetBIOS session
   *@param		dialect SMB dialect in use
   */
  private static final SMBIPCSession openPipeSession(PCShare share, SMBPacket pkt, NetBIOSSession sess, int dialect)
    throws SMBException, IOException {

    //	Check for a core dialect
    //
    if (dialect == 0 || dialect == 1) {

      //	Cannot do a core style pipe session
      //
      throw new SMBException(5, 1);
    }

    //	Create a CIFS style pipe session object
    //
    SMBCIFSPipeSession smbipcsession = new SMBCIFSPipeSession(share, dialect);

    //	Set the NetBIOS session reference
    //
    smbipcsession.setSession(sess);

    //	Set the maximum packet size and raw I/O mode from the negotiate
    // response packet
    //
    smbipcsession.setMaximumPacketSize(pkt.getParameter(2));
    // Pipe sessions exist only in CIFS form, so core dialects were refused above with
    // SMBException(5, 1) before any object was created.
    smbipcsession.setRawMode(pkt.getParameter(5));

    //	Launch the session setup
    //
    sessionSetup(share, smbipcsession, pkt);

    //	Connect to the resource
    //
    int treeId;
    try {
      // Device type 3 sends the IPC device string; a null result here also leads to the hang-up in
      // openSession.
      treeId = treeConnect(share, smbipcsession, 3);
    } catch (UnsupportedDeviceTypeException ex) {
      treeId = -1;
    }

    //	If the connection was successful save the tree handle in the
    //	session
    //
    if (treeId == -1)
      return null;
    smbipcsession.setTreeId(treeId);
    // The tree ID is stored only after a successful connect.
    return smbipcsession;
  }

  /**
   *  Open a print session to a shared resource node.
   *
   *@param  share        network node and share details
   *@param  pkt     Negotiate response packet
   *@param  sess    NetBIOS session
   *@param  dialect SMB dialect in use
   */
  private static final SMBPrintSession openPrintSession(PCShare share, SMBPacket pkt, NetBIOSSession sess, int dialect)
    throws SMBException, IOException {

    //	Create either the core or CIFS style print session object
    //
    SMBPrintSession smbprintsession;
    // Follows the same steps as openDiskSession, but with the print session classes and device
    // type 1, which sends LPT1: in the tree connect.
    if (dialect == 0 || dialect == 1) {

      //	Create a core style print session
      //
      smbprintsession = new SMBCorePrintSession(share, dialect);
    } else {

      //	Create a CIFS style print session object
      //
      smbprintsession = new SMBCIFSPrintSession(share, dialect);

      //	Extract the maximum packet size and raw I/O mode from the negotiate response
      //
      smbprintsession.setMaximumPacketSize(pkt.getParameter(2));
      smbprintsession.setRawMode(pkt.getParameter(5));
    }

    //	Set the NetBIOS session reference
    //
    smbprintsession.setSession(sess);

    //	Launch the session setup
    //
    sessionSetup(share, smbprintsession, pkt);

    //	Connect to the resource
    //
    int treeId;
    try {
      treeId = treeConnect(share, smbprintsession, 1);
    } catch (UnsupportedDeviceTypeException ex) {
      treeId = -1;
    }

    //	If the connection was successful save the tree handle in the
    //	session
    //
    if (treeId == -1)
      return null;
    smbprintsession.setTreeId(treeId);
    // A null return from the catch above makes openSession hang up the NetBIOS session.
    return smbprintsession;
  }

  /**
   *  Open a generic session to a network resource.
   *
   *@param  share        network node and share details
   *@param  pkt     Negotiate response packet
   *@param  sess    NetBIOS session
   *@param  dialect SMB dialect in use
   */
  private static final SMBSession openGenericSession(PCShare share, SMBPacket pkt, NetBIOSSession sess, int dialect)
    throws SMBException, IOException {

    //	Create an SMB session object
    //
    SMBSession smbsession = new SMBSession(share, dialect);

    //	Set the NetBIOS session reference
    //
    smbsession.setSession(sess);

    //	Launch the session setup
    //
    sessionSetup(share, smbsession, pkt);

    //	Return the session object
    //
    return smbsession;
  }

  /**
   *  Return the default buffer size used to negotiate with the remote server
   *  as to the maximum receive buffer size.
   */
  private static final int getBufferSize() {
    // sessionSetup reads this for parameter word 2; the static initializer sets it to 4100.
    return bufferSize;
  }

  /**
   * Return the default domain list. It finds for the default list by connecting
   * to the local master browser of the caller, if it is not available it will find
   * for the list from the default domain master browser, if it fails then it'll return
   * null.
   *
   * @exception IOException Network error
   * @exception SMBException SMB protocol error
   */
  public static final SMBServerList getDomainList() throws IOException, SMBException {
      // Variable to hold the name of the local master browser
      //
      String localMasterBrowserName = null;

      // Variable to hold the name of the remote master browser
      //
      String remoteMasterBrowserName = null;

      // The local host is tried first as its own master browser. Any SMBException or IOException
      // from opening it or from the query is swallowed, so the search falls through to the domain
      // master browser.
      try {
        // Get the local master browser name
        //
        localMasterBrowserName = InetAddress.getLocalHost().getHostName();

        // Force the name to uppercase to comply with NetBIOS
        //
        localMasterBrowserName = localMasterBrowserName.toUpperCase();

        // Create a temporary PCShare object for communicating with the local master browser
        //
        PCShare share = new PCShare(localMasterBrowserName, "", "", "");

        // Open the SMB administration session
        // Get the server list for the domain
        //
        SMBAdminSession sess = OpenAdminSession(share);
        try {
          // Return the domain list
          //
          return sess.getServerList(SMBServerInfo.DomainEnum);
        } finally {
          // Close the admin session
          //
          sess.CloseSession();
        }
      } catch (SMBException e) {
        // Not able to use the local master browser, try to find the domain master browser
        //
      } catch (IOException e) {
        // Don't return null, try to find the domain master browser
        //
      }
    // Unlike the first attempt, failures here reach the caller; only a failed name lookup yields
    // null.
    try {
       // Retrieve the name of the domain master browser and then open the SMB administration session
       //
       // Construct and NetBIOS name of the format __MSBROWSE__<01>
       //
       StringBuffer nameBuf = new StringBuffer();
       // The lookup name is built as 0x01, 0x02, the text __MSBROWSE__ and 0x02, then looked up
       // with suffix character 0x01, waiting up to 2000 ms.
       nameBuf.append((char) 0x01);
       nameBuf.append((char) 0x02);
       nameBuf.append("__MSBROWSE__");
       nameBuf.append((char) 0x02);

       // Get hold of the domain master browser name
       //
       remoteMasterBrowserName = NetBIOSSession.FindName(nameBuf.toString(), (char) 0x01, 2000);

        // Check if the remote master browser name is valid
        //
        if (remoteMasterBrowserName == null)
          return null;
        
        // Create a temporary PCShare object for communicating with the domain master browser
        //
        PCShare share = new PCShare(remoteMasterBrowserName, "", "", "");

        // Open the SMB administration session
        // Get the server list for the domain
        //
        SMBAdminSession sess = OpenAdminSession(share);
        // The finally closes the admin session even when getServerList throws.
        try {
          // Return the domain list
          //
          return sess.getServerList(SMBServerInfo.DomainEnum);
        } finally {
          // Close the admin session
          //
          sess.CloseSession();
        }
    } catch (SMBException e) {
      // Rethrow the exception
      //
    throw e;
    } catch (IOException e) {
      throw e;
    }
  }

  /**
   * Return the local node name.
   *
   * @return String
   */
  private String getLocalNodeName() {
    return localNodeName;
  }

  /**
   * Return the local domain name for the local node.
   *
   * @return String
   */
  public String getLocalDomain() {
    return localDomain;
  }

  /**
   * Return a list of servers within the requested domain. All servers of all types in
   * the domain are returned. It finds for the list by connecting to the local master browser
   * of the caller, if it is not available it will find for the list from the domain master
   * browser.
   *
   * @param domain java.lang.String
   * @return SMBServerList
   * @exception IOException Network error
   * @exception SMBException SMB protocol error
   */
  public static final SMBServerList getServerList(String domain) throws SMBException, IOException {
    // 0x0FFFFFFF requests every server type that the mask in the two-argument method lets through.
    return getServerList(domain, 0x0FFFFFFF);
  }

  /**
   * Return a list of servers within the requested domain. The server type flags specify which
   * type of servers will be returned in the list. It finds for the list by connecting to the
   * local master browser of the caller, if it is not available it will find for the list from
   * the domain master browser.
   *
   * @param domain java.lang.String
   * @param typ int
   * @return SMBServerList
   * @exception IOException Network error
   * @exception SMBException SMB protocol error
   */

  public static final SMBServerList getServerList(String domain, int typ) throws IOException, SMBException {
      // Name of the browser for the requested domain
      //
      String browserName = null;
      // sess is carried from the first phase to the second so the local browser can be reused when
      // it serves the requested domain.
      SMBAdminSession sess = null;

      // Phase one asks the local host for its domain enumeration and uses the comment of the
      // matching entry as that domain's browser name. Its exceptions are swallowed so phase two
      // still runs.
      try {
        // Get the local master browser name
        //
        String localMasterBrowserName = null;
        // The uppercased host name is also compared with the browser name later, to decide whether
        // the local session can be kept.
        localMasterBrowserName = InetAddress.getLocalHost().getHostName();

        // Force the name to uppercase to comply with NetBIOS
        //
        localMasterBrowserName = localMasterBrowserName.toUpperCase();

        // Create a temporary PCShare object for communicating with the local master browser
        //
        PCShare share = new PCShare(localMasterBrowserName, "", "", "");
        // Open the SMB administration session
        // Get the server list
        //
        sess = OpenAdminSession(share);
        try {
          // The loop stops at the first match because its condition also checks that browserName
          // is still null.
          SMBServerList localMasterBrowserList = sess.getServerList(SMBServerInfo.DomainEnum);

          // See if this is the server we are looking for
          //
          if (localMasterBrowserList != null) {
            // Check if we formed a connection to the correct local master browser
            //
            for (int i = 0; i < localMasterBrowserList.NumberOfServers() && browserName == null; i++) {
              SMBServerInfo svr = localMasterBrowserList.getServerInfo(i);

              // compareTo matches case-sensitively, so a domain of work does not match an entry
              // named WORK.
              if (svr.getServerName().compareTo(domain) == 0)
                browserName = svr.getComment();
            }
          }
        } finally {
          // Keep the local session only where it is the browser of the requested domain
          //
          if (browserName == null || browserName.compareTo(localMasterBrowserName) != 0) {
            // The local session stays open only when the browser name equals the uppercased local
            // host name; otherwise it is closed and nulled so that phase two opens a new one.
            sess.CloseSession();
            sess = null;
          }
        }
      } catch (SMBException e) {
      } catch (IOException e) {
      }

      // Find for the domain master browser for the specified domain
      //
      if (browserName == null)
        browserName = NetBIOSSession.FindName(domain.toUpperCase(), (char) 0x1D, 2000);

      // Create a PCShare object for communicating with the browser
      //
      if (sess == null) {
        // When phase one found no browser, the name comes from a NetBIOS lookup of the uppercased
        // domain with suffix 0x1D and a 2000 ms timeout; a new admin session is then opened on
        // that name unless the local one was kept.
        PCShare share = new PCShare(browserName, "", "", "");

        // Open the SMB administration session
        // Get the server list for the specified domain name
        //
        sess = OpenAdminSession(share);
      }

      // The mask clears the top four bits of typ, so -1 (0xFFFFFFFF) becomes 0x0FFFFFFF; the
      // session is closed whichever browser supplied it.
      try {
        // Return the domain list
        //
        return sess.getServerList(0x0FFFFFFF & typ);
      } finally {
        // Close the admin session
        //
        sess.CloseSession();
      }
  }

  /**
   *  Determine if session level debugging is enabled.
   */
  public static final boolean hasSessionDebug() {
    // The debug flag lives in SMBSession, so this reports the same setting for every session.
    return SMBSession.isDebug();
  }

  /**
   *  Return the current version of the SMB protocol implementation toolkit.
   */
  public static final String isVersion() {
    return "1.2 Pro";
  }

  /**
   *  Open an SMB/CIFS session to an administration share on the specified
   *  node. This will be the IPC$ share on the remote node.
   *
   *@param  share        Share information to connect to
   *@return              SMBAdminSession
   *@exception  IOException  I/O error
   *@exception  IOException  Network error
   *@exception  SMBException SMB protocol error
   */
  public static final SMBAdminSession OpenAdminSession(PCShare share) throws SMBException, IOException {

    //	Force the share name to IPC$
    //
    share.setShareName("IPC$");

    // Open the pipe session to the remote node
    //
    SMBIPCSession sess = (SMBIPCSession) openSession(share, 3, 30000);

    //  Create the admin session from the pipe session
    //
    return new SMBAdminSession(sess);
  }

  /**
   *  Open a disk session to the specified node.
   *
   *@param  share        Share information to connect to
   *@return		SMBDiskSession
   *@exception  IOException  I/O error
   *@exception  IOException  Network error
   *@exception  SMBException SMB protocol error
   */
  public static final SMBDiskSession OpenDisk(PCShare share) throws SMBException, IOException {

    // Session type 0 takes the disk path; a null from a failed tree connect passes through the
    // cast as null. The 30000 ms timeout is handed to the NetBIOS session.
    return (SMBDiskSession) openSession(share, 0, 30000);
  }

  /**
   *  Open a pipe session to the specified node.
   *
   *@param  share        Computer information to connect to
   *@exception  IOException  I/O error
   *@exception  IOException  Network error
   *@exception  SMBException SMB protocol error
   */
  public static final SMBIPCSession OpenPipe(PCShare share) throws SMBException, IOException {

    // Type 3 takes the pipe path, which refuses core dialects.
    return (SMBIPCSession) openSession(share, 3, 30000);
  }

  /**
   *  Open a printer session to the specified node.
   *
   *@param  share        Computer information to connect to
   *@exception  IOException  I/O error
   *@exception  IOException  Network error
   *@exception  SMBException SMB protocol error
   */
  public static final SMBPrintSession OpenPrinter(PCShare share) throws SMBException, IOException {

    // Type 1 takes the print path.
    return (SMBPrintSession) openSession(share, 1, 30000);
  }

  /**
   *  Open a session to the specified node and launch the session setup.
   *
   *  @param  share Computer information to connect to
   *  @param  sessTyp Type of session to open, disk/printer/pipe
   *  @param  tmo Wait timeout value in milliseconds
   *  @return                  Session
   *  @exception  IOException  I/O error
   *  @exception  IOException  Network error
   *  @exception  SMBException SMB protocol error
   */
  private static SMBSession openSession(PCShare share, int sessTyp, int tmo) throws SMBException, IOException {
    // Create the calling name for the NetBIOS session
    //
    StringBuffer callingName = new StringBuffer(InetAddress.getLocalHost().getHostName() + "_");
    // The post-increment numbers calling names from 0, so host PC gives PC_0, then PC_1; the
    // counter is static, so names differ across all open calls in the process.
    callingName.append(sessionCounter++);

    // Common debug output
    //
    if (SMBSession.isDebug()) {
      // Dump the session details
      //
      SMBSession.println("** New session from " + callingName + " to " + share);
      SMBSession.println("** os.arch = " + System.getProperty("os.arch") + ", java.version: "
          + System.getProperty("java.version"));
    }

    // Open the NetBIOS session to the remote node
    //
    NetBIOSSession sess = new NetBIOSSession(tmo);
    // The call happens before the try, so if it fails there is no session to hang up.
    sess.Call(share.getNodeName(), callingName.toString());

    // Hang up the NetBIOS session where no session object is opened on it
    //
    SMBSession smbSess = null;
    try {
      // Set the SMB dialects
      //
      SMBPacket pkt = new SMBPacket();
      // Every negotiate offers the full static dialect list, whatever the session type.
      buildNegotiatePacket(pkt);

      // Send the SMB Negotiate request and wait for the response
      //
      pkt.ExchangeSMB(sess, pkt, true);

      // Determine the selected SMB dialect, the server may have chosen none
      //
      if (pkt.getParameter(0) >= dialectNames.size())
        throw new IOException("Unknown SMB dialect");
      // Parameter word 0 of the reply is the position in dialectNames; a position past the end
      // raises IOException before elementAt is reached.
      String sDialect = (String) dialectNames.elementAt(pkt.getParameter(0));

      // Get the dialect type
      //
      int smbDialect = 0;
      if (SMBSession.isDebug())
        SMBSession.println("** SessionFactory: Negotiated SMB dialect " + sDialect);
      // A linear search finds the table entry whose string matches the chosen name; without a
      // match the loop stops at NumberOfDialects.
      for (smbDialect = 0; smbDialect < SMBDialect.NumberOfDialects()
          && sDialect.compareTo(SMBDialect.DialectString(smbDialect)) != 0; smbDialect++)
        ;
      // The dialect type for the found index decides the session class; -1 is rejected as unknown.
      int dialect = SMBDialect.DialectType(smbDialect);
      if (dialect == -1) {
        throw new IOException("Unknown SMB dialect");
      }

      // Create the required session object, dependent on the session type and
      // and open the session
      //
      switch (sessTyp) {
      // Only types 0, 1 and 3 are handled; any other sessTyp leaves smbSess null, so the NetBIOS
      // session is hung up and null is returned.
      case 0:
        smbSess = openDiskSession(share, pkt, sess, dialect);
        break;

      case 1:
        smbSess = openPrintSession(share, pkt, sess, dialect);
        break;

      case 3:
        smbSess = openPipeSession(share, pkt, sess, dialect);
        break;
      }
    } finally {
      // This runs both when an exception escapes and when an open method returns null, so the
      // NetBIOS session is closed unless a session object now owns it.
      if (smbSess == null)
        sess.Hangup();
    }

    // Return the session object
    //
    return smbSess;
  }

  /**
   *  Send one way message to a NetBIOS name
   *
   *@param  toName          NetBIOS name to send the message to
   *@param  msg             Message text
   *@exception  IOException  Network error
   *@exception  SMBException SMB protocol error
   */
  private static final void sendMessage(String toName, String msg) throws IOException, SMBException {

    // Debug
    //
    SMBSession.setDebug(65535);

    // Get the local machine name
    //
    StringBuffer fromName = new StringBuffer(InetAddress.getLocalHost().getHostName().toUpperCase());
    // setDebug(65535) above changes the debug level for every session in the process, not only for
    // this message.
    if (SMBSession.isDebug()) {
      SMBSession.println("** New session from " + fromName + " to " + toName);
      SMBSession.println("** os.arch = " + System.getProperty("os.arch") + ", java.version: "
          + System.getProperty("java.version"));
    }

    // Open a NetBIOS session to the remote name
    //
    NetBIOSSession sess = new NetBIOSSession(30000);
    // The sender is the uppercased host name with no counter suffix, and no negotiate or session
    // setup comes before the message request.
    sess.Call(toName, fromName.toString());

    // Build the message request packet
    //
    SMBPacket pkt = new SMBPacket();
    // Session ID and sequence number are set to 1 directly rather than taken from a setup
    // exchange.
    pkt.setCommand(208);
    pkt.setFlags(0);
    pkt.setParameterCount(0);
    pkt.setSID(1);
    pkt.setSeqNo(1);

    // Build the bytes block for the SMB message
    //
    StringBuffer byts = new StringBuffer();
    // The byte area holds the sender and the uppercased recipient, each with a 0x04 prefix and a
    // NUL terminator. Then comes a 0x01 block whose two length bytes hold only the low 8 bits of
    // the message length followed by zero (a 10-character message gives 0x0A 0x00), and then the
    // text.
    byts.append('\004');
    byts.append(fromName);
    byts.append('\000');
    byts.append('\004');
    byts.append(toName.toUpperCase());
    byts.append('\000');
    byts.append('\001');
    byts.append((char) (msg.length() & 255));
    byts.append('\000');
    byts.append(msg);
    // The default charset encodes the whole area, so the length byte counts characters, not
    // encoded bytes.
    pkt.setBytes(byts.toString().getBytes());

    // Send the SMB message request
    //
    pkt.ExchangeSMB(sess, pkt, true);

    // Hangup the session
    //
    sess.Hangup();
  }

  /**
   *  Build the list of dialect names for sending to the server, using the
   *  currently configured set of dialects
   */
  private static final void buildDialects(DialectSelector dia) {

    //	Clear the current list of dialect names vector
    //
    dialectNames.removeAllElements();

    //	Build the list of dialects using the DialectSelector object
    //
    for (int typ = 0; typ < 8; typ++) {

      //	Check if the current dialect type is enabled
      //
      if (dia.hasDialect(typ)) {

        //	Find the type for the current dialect
        //
        for (int i = 0; i < SMBDialect.NumberOfDialects(); i++) {

          //	Check if the current dialect has the required type
          //
          if (SMBDialect.DialectType(i) == typ)
            dialectNames.addElement(SMBDialect.DialectString(i));

          //	Debug output
          //
          if (SMBSession.isDebug() == true)
            SMBSession.println("** Negotiate SMB dialect: " + SMBDialect.DialectString(i));
        }

      }
    }

  }

  /**
   *  Enable or disable session level debugging.
   */
  public static final void setSessionDebug(boolean debug) {
    // Maps true to debug level 1 and false to 0, replacing whatever level was set before.
    if (debug)
      SMBSession.setDebug(1);
    else
      SMBSession.setDebug(0);
  }

  /**
   *  Set the default subnet mask to be applied when searching for an address.
   *
   *@param  mask  IP address in dotted format
   */
  public static final void setSubnetMask(String mask) {
    // The mask string is passed straight to the static NetBIOSSession setter without any parsing
    // here.
    NetBIOSSession.setSubnetMask(mask);
  }
}
