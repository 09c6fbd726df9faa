package com.drabedor.smb;

/**
 * Class is final and its constructor protected, so only this package can create instances and fill
 * them through the setters.
 */
public final class SMBServerInfo {

	// Server types
	public static final int	WorkStation	= 0x00000001;
	public static final int	Server		= 0x00000002;
	public static final int	SQLServer	= 0x00000004;
	public static final int	DomainCtrl		= 0x00000008;
	public static final int	DomainBakCtrl	= 0x00000010;
	public static final int	TimeSource		= 0x00000020;
	public static final int	AFPServer		= 0x00000040;
	public static final int	NovellServer	= 0x00000080;
	public static final int	DomainMember	= 0x00000100;
	public static final int	PrintServer	= 0x00000200;
	public static final int	DialinServer	= 0x00000400;
	public static final int	UnixServer		= 0x00000800;
	public static final int	NTServer		= 0x00001000;
	public static final int	WfwServer		= 0x00002000;
	public static final int	MFPNServer		= 0x00004000;
	public static final int	NTNonDCServer	= 0x00008000;
	public static final int	PotentialBrowse	= 0x00010000;
	public static final int	BackupBrowser	= 0x00020000;
	public static final int	MasterBrowser	= 0x00040000;
	public static final int	DomainMaster	= 0x00080000;
	public static final int	OSFServer		= 0x00100000;
	public static final int	VMSServer		= 0x00200000;
	public static final int	Win95Plus		= 0x00400000;
	public static final int	DFSRoot		= 0x00800000;
	public static final int	NTCluster		= 0x01000000;
	public static final int	TerminalServer	= 0x02000000;
	public static final int	DCEServer		= 0x10000000;
	public static final int	AlternateXport	= 0x20000000;
	public static final int	LocalListOnly	= 0x40000000;
	/**
	 * This is the sign bit, so the value is negative as an int. A greater-than-zero test on a
	 * masked type fails for it; compare with != 0 instead.
	 */
	public static final int	DomainEnum	= 0x80000000;

	// Server information
	private String serverName;
	private String comment;
	private int majorVersion;
	private int minorVersion;
	private int serverType;

	private String domainName;
	/**
	 * The domain flag is independent of domainName, which stays null until setDomainName is
	 * called.
	 */
	private boolean domain;

	/**
	 * Create a server information object.
	 * 
	 * @param name
	 *            java.lang.String
	 * @param isDomain
	 *            boolean
	 */
	protected SMBServerInfo(String name, boolean isDomain) {
		// Comment and domain name start as null and both versions as 0 until the setters run.
		serverName = name;
		domain = isDomain;
	}

	/**
	 * Return the remote server comment string.
	 * 
	 * @return String.
	 */
	public final String getComment() {
		return comment;
	}

	/**
	 * Return the domain name.
	 * 
	 * @return String.
	 */
	public final String getDomainName() {
		return domainName;
	}

	/**
	 * Return the major software version.
	 * 
	 * @return int
	 */
	public final int getMajorVersion() {
		return majorVersion;
	}

	/**
	 * Return the minor software version.
	 * 
	 * @return int
	 */
	public final int getMinorVersion() {
		return minorVersion;
	}

	/**
	 * Return the remote server name.
	 * 
	 * @return String
	 */
	public final String getServerName() {
		return serverName;
	}

	/**
	 * Return the server information flags.
	 * 
	 * @return int
	 */
	public final int getServerType() {
		return serverType;
	}

	/**
	 * Check if this is a domain description.
	 * 
	 * @return boolean.
	 */
	public final boolean isDomain() {
		return domain;
	}

	/**
	 * Set the server comment.
	 * 
	 * @param s
	 *            java.lang.String
	 */
	protected final void setComment(String s) {
		comment = s;
	}

	/**
	 * Set the domain name.
	 * 
	 * @param s
	 *            java.lang.String
	 */
	protected final void setDomainName(String s) {
		domainName = s;
	}

	/**
	 * Set the major software version.
	 * 
	 * @param ver
	 *            int
	 */
	protected final void setMajorVersion(int ver) {
		majorVersion = ver;
	}

	/**
	 * Set the minor software version.
	 * 
	 * @param ver
	 *            int
	 */
	protected final void setMinorVersion(int ver) {
		minorVersion = ver;
	}

	/**
	 * Set the server name.
	 * 
	 * @param s
	 *            java.lang.String
	 */
	protected final void setServerName(String s) {
		serverName = s;
	}

	/**
	 * Set the server type flags.
	 * 
	 * @param type
	 *            int
	 */
	protected final void setServerType(int type) {
		serverType = type;
	}

	/**
	 * Return the server information as a string.
	 * 
	 * @return String
	 */
	public final String toString() {
		// Example: name "PC1", version 4.10, comment "Lab" gives "[PC1 - 4.10 - Lab]". A null
		// server name prints as "null".
		StringBuffer str = new StringBuffer();
		str.append("[");
		str.append(getServerName());
		str.append(" - ");
		str.append(getMajorVersion());
		str.append(".");
		str.append(getMinorVersion());
		// The comment part is left out entirely when no comment was set.
		if (getComment() != null) {
			str.append(" - ");
			str.append(getComment());
		}

		str.append("]");

		return str.toString();
	}
}
