/*
 * Holds the node, share and logon details that session code reads through getters. Only the share
 * name can change after construction, and toString builds the UNC form, leaving out the password.
 */
package com.drabedor.smb;

/**
 * Network node, share and logon details of a remote resource.
 */
public class PCShare {

	//	Node and share names
	private String m_node;
	private String m_share;

	//	Logon user name and password
	private String m_user;
	private String m_password;

	/**
	 * Class constructor.
	 *
	 * @param node     String
	 * @param share    String
	 * @param user     String
	 * @param password String
	 */
	public PCShare(String node, String share, String user, String password) {
		m_node = node;
		m_share = share;
		m_user = user;
		m_password = password;
	}

	/**
	 * Return the remote node name.
	 */
	public final String getNodeName() {
		return m_node;
	}

	/**
	 * Return the share name.
	 */
	public final String getShareName() {
		return m_share;
	}

	/**
	 * Return the logon user name.
	 */
	public final String getUserName() {
		return m_user;
	}

	/**
	 * Return the logon password.
	 */
	public final String getPassword() {
		return m_password;
	}

	/**
	 * Set the share name.
	 */
	public final void setShareName(String share) {
		m_share = share;
	}

	/**
	 * Join a directory and a name with one backslash between them.
	 *
	 * @param dir  String
	 * @param name String
	 * @return String
	 */
	public static final String makePath(String dir, String name) {
		// Exactly one backslash joins the parts. \docs\ with \a.txt drops the name's own
		// separator. A single separator on either side is kept as it is. \docs with a.txt gets one
		// inserted, giving \docs\a.txt.
		boolean dirSep = dir.endsWith("\\");
		boolean nameSep = name.startsWith("\\");
		if (dirSep && nameSep)
			return dir + name.substring(1);
		if (dirSep || nameSep)
			return dir + name;
		return dir + "\\" + name;
	}

	/**
	 * Return the share as a UNC path, without the password.
	 */
	public String toString() {
		return "\\\\" + m_node + "\\" + m_share;
	}
}
