/*
 * Holds the state of one SMB session: the share and dialect, the tree and user ids, the domain,
 * encryption key and security mode from negotiation, the packet size limit, and the NetBIOS
 * session that carries the packets. Subclasses fill this state through the protected setters and
 * reuse m_pkt for their requests. The debug flags and print helpers are static, so one setting
 * applies to every session in the process. CloseSession needs the NetBIOS session to have been
 * set, and it uses the tree id to decide whether a disconnect must be sent first.
 */
package com.drabedor.smb;

import java.io.IOException;

/**
 * SMB session to a remote node, over a NetBIOS session.
 */
public class SMBSession {

	//	Debug flags: 1 packet names, 2 header dump, 4 hex dump
	private static int m_debug = 0;

	//	Share details and negotiated SMB dialect
	private PCShare m_share;
	private int m_dialect;

	//	Request packet that the subclasses reuse
	protected SMBPacket m_pkt;

	//	Tree id, -1 until connected, and user id
	protected int m_treeid = -1;
	private int m_userid;

	//	Server domain, encryption key and security mode
	private String m_domain;
	private byte[] m_encryptKey;
	private int m_secMode;

	//	Maximum packet size, raw mode and device type
	private int m_maxPktSize = SMBPacket.DEFAULT_BUFSIZE;
	private int m_rawMode;
	private int m_devtype;

	//	NetBIOS session to the remote node
	private NetBIOSSession m_netbios;

	/**
	 * Class constructor.
	 *
	 * @param share   PCShare
	 * @param dialect int
	 */
	protected SMBSession(PCShare share, int dialect) {
		m_share = share;
		m_dialect = dialect;
		m_pkt = new SMBPacket();
	}

	/**
	 * Set the debug flags.
	 */
	public static final void setDebug(int flags) {
		// The flags are static, so this changes the debug output of every session at once.
		m_debug = flags;
	}

	/**
	 * Check if any debug output is enabled.
	 */
	public static final boolean isDebug() {
		return m_debug != 0;
	}

	/**
	 * Check if a debug option is enabled.
	 */
	public static final boolean hasDebugOption(int opt) {
		// True if any of the given bits is set. With flags 3, hasDebugOption(2) is true and
		// hasDebugOption(4) is false.
		return (m_debug & opt) != 0;
	}

	/**
	 * Output debug text.
	 */
	public static final void print(String str) {
		System.out.print(str);
	}

	/**
	 * Output a line of debug text.
	 */
	public static final void println(String str) {
		System.out.println(str);
	}

	/**
	 * Output a new line.
	 */
	public static final void println() {
		System.out.println();
	}

	/**
	 * Allocate a packet of the requested size, or of the maximum packet size plus the NetBIOS header
	 * where that is smaller.
	 */
	protected final SMBPacket allocatePacket(int size) {
		// The extra 4 bytes make room for the NetBIOS header. With m_maxPktSize 4356, a request
		// for 65000 bytes gets 4360, while a request for 200 bytes gets 200.
		return new SMBPacket(Math.min(size, m_maxPktSize + 4));
	}

	/**
	 * Close the session: disconnect the tree, if connected, and hang up the NetBIOS session.
	 *
	 * @exception IOException Error closing the session
	 */
	public void CloseSession() throws IOException {

		//	Disconnect from the tree
		if (m_treeid != -1) {
			// The disconnect is built in a new packet, which leaves m_pkt as it was.
			SMBPacket pkt = new SMBPacket();
			pkt.setCommand(113);
			pkt.setUserId(getUserId());
			pkt.setTreeId(m_treeid);
			pkt.ExchangeSMB(this, pkt);
			// The tree id is reset only after the exchange returns. If the exchange throws,
			// m_treeid keeps its value and the NetBIOS session is not hung up.
			m_treeid = -1;
		}

		//	Hang up the NetBIOS session
		m_netbios.Hangup();
	}

	/**
	 * Return the negotiated SMB dialect.
	 */
	public final int getDialect() {
		return m_dialect;
	}

	/**
	 * Return the share details.
	 */
	public final PCShare getPCShare() {
		return m_share;
	}

	/**
	 * Return the logon user name.
	 */
	public final String getUserName() {
		return m_share.getUserName();
	}

	/**
	 * Return the logon password.
	 */
	public final String getPassword() {
		return m_share.getPassword();
	}

	/**
	 * Return the user id.
	 */
	public final int getUserId() {
		return m_userid;
	}

	/**
	 * Set the user id.
	 */
	public final void setUserId(int uid) {
		m_userid = uid;
	}

	/**
	 * Return the tree id.
	 */
	public final int getTreeId() {
		return m_treeid;
	}

	/**
	 * Set the tree id.
	 */
	public final void setTreeId(int tid) {
		m_treeid = tid;
	}

	/**
	 * Return the server domain.
	 */
	public final String getDomain() {
		return m_domain;
	}

	/**
	 * Set the server domain.
	 */
	protected final void setDomain(String domain) {
		m_domain = domain;
	}

	/**
	 * Return the encryption key, or null if the server sent none.
	 */
	protected final byte[] getEncryptionKey() {
		return m_encryptKey;
	}

	/**
	 * Set the encryption key.
	 */
	protected final void setEncryptionKey(byte[] key) {
		m_encryptKey = key;
	}

	/**
	 * Set the security mode.
	 */
	protected final void setSecurityMode(int mode) {
		m_secMode = mode;
	}

	/**
	 * Check if all of the specified security mode bits are set.
	 */
	protected final boolean getSessionFlag(int flags) {
		// Every requested bit must be set. With m_secMode 3, getSessionFlag(1) is true and
		// getSessionFlag(5) is false, because bit 4 is clear.
		return (m_secMode & flags) == flags;
	}

	/**
	 * Set the maximum packet size.
	 */
	protected final void setMaximumPacketSize(int size) {
		m_maxPktSize = size;
	}

	/**
	 * Set the raw I/O mode.
	 */
	protected final void setRawMode(int mode) {
		m_rawMode = mode;
	}

	/**
	 * Set the device type.
	 */
	protected final void setDeviceType(int devtype) {
		m_devtype = devtype;
	}

	/**
	 * Return the NetBIOS session.
	 */
	protected final NetBIOSSession getSession() {
		return m_netbios;
	}

	/**
	 * Set the NetBIOS session.
	 */
	protected final void setSession(NetBIOSSession sess) {
		m_netbios = sess;
	}

	/**
	 * Check if the NetBIOS session is set and still connected.
	 */
	public final boolean isActive() {
		// Returns false before setSession has been called, so callers need no null test.
		return m_netbios != null && m_netbios.isConnected();
	}
}
