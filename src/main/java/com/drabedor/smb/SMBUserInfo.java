package com.drabedor.smb;

/**
 * Server User Information Class
 * 
 */
public final class SMBUserInfo {

	// Privilege levels
	public static final int PrivGuest = 0;
	public static final int PrivUser = 1;
	public static final int PrivAdmin = 2;

	// Operator type privileges
	public static final int OperPrint = 0;
	public static final int OperComm = 1;
	public static final int OperServer = 2;
	public static final int OperAccounts = 3;

	// User information
	private String nodeName;
	private String userName;
	private String fullUserName;
	private String comment;
	private String userComment;
	/**
	 * Kept as a short while the setter takes an int.
	 */
	private short privilegeLevel;
	private int operatorPrivileges;
	private int passwordAge;
	private String homeDirectory;
	private java.util.Date lastLogonDateTime;
	private java.util.Date lastLogoffDateTime;
	private int badPasswordCount;
	private int logonCount;
	private String logonServer;
	private short countryCode;
	private String workstationList;
	private int diskQuota;
	private java.util.BitSet allowedHours;

	/**
	 * Class constructor.
	 * 
	 * @param nname
	 *            String
	 * @param uname
	 *            String
	 */
	protected SMBUserInfo(String nname, String uname) {
		// Only the node and user names are set here. Every other field stays null or zero until
		// its setter runs, so getters may return null.
		nodeName = nname;
		userName = uname;
	}

	/**
	 * Return the hours that the user is allowed to logon.
	 * 
	 * @return java.util.BitSet
	 */
	public final java.util.BitSet getAllowedHours() {
		// Returns the same BitSet that was stored, so changes made by the caller show up in this
		// object.
		return allowedHours;
	}

	/**
	 * Return the bad password count.
	 * 
	 * @return int
	 */
	public final int getBadPasswordCount() {
		return badPasswordCount;
	}

	/**
	 * Return the comment string.
	 * 
	 * @return String
	 */
	public final String getComment() {
		return comment;
	}

	/**
	 * Get the country code for the user.
	 * 
	 * @return short
	 */
	public final short getCountryCode() {
		return countryCode;
	}

	/**
	 * Return the users disk quota.
	 * 
	 * @return int
	 */
	public final int getDiskQuota() {
		return diskQuota;
	}

	/**
	 * Return the full user name.
	 * 
	 * @return String
	 */
	public final String getFullUserName() {
		return fullUserName;
	}

	/**
	 * Return the home directory name.
	 * 
	 * @return String
	 */
	public final String getHomeDirectory() {
		return homeDirectory;
	}

	/**
	 * Return the date/time of the last users logoff.
	 * 
	 * @return java.util.Date
	 */
	public final java.util.Date getLastLogoffDateTime() {
		// The stored Date object itself is returned, so changing it changes this record.
		return lastLogoffDateTime;
	}

	/**
	 * Return the date/time of the users last logon.
	 * 
	 * @return java.util.Date
	 */
	public final java.util.Date getLastLogonDateTime() {
		// The stored Date object itself is returned, so changing it changes this record.
		return lastLogonDateTime;
	}

	/**
	 * Return the logon count.
	 * 
	 * @return int
	 */
	public final int getLogonCount() {
		return logonCount;
	}

	/**
	 * Return the logon server name.
	 * 
	 * @return String
	 */
	public final String getLogonServer() {
		return logonServer;
	}

	/**
	 * Return the node name.
	 * 
	 * @return String
	 */
	public final String getNodeName() {
		return nodeName;
	}

	/**
	 * Return the operator privilege bit mask.
	 * 
	 * @return int
	 */
	public final int getOperatorPrivileges() {
		// Returned as stored, with no check against the Oper constants.
		return operatorPrivileges;
	}

	/**
	 * Return the password age.
	 * 
	 * @return int
	 */
	public final int getPasswordAge() {
		return passwordAge;
	}

	/**
	 * Return the user privilege level.
	 * 
	 * @return short
	 */
	public final short getPrivilegeLevel() {
		return privilegeLevel;
	}

	/**
	 * Return the user comment string.
	 * 
	 * @return String
	 */
	public final String getUserComment() {
		return userComment;
	}

	/**
	 * Return the user name.
	 * 
	 * @return String
	 */
	public final String getUserName() {
		return userName;
	}

	/**
	 * Return the workstation list.
	 * 
	 * @return String
	 */
	public final String getWorkstationList() {
		return workstationList;
	}

	/**
	 * Set the allowed logon hours for the user.
	 * 
	 * @param hrs
	 *            java.util.BitSet
	 */
	protected final void setAllowedHours(java.util.BitSet hrs) {
		// The class is final and its setters are protected, so only code in this package can fill
		// in the fields.
		allowedHours = hrs;
	}

	/**
	 * Set the bad password count.
	 * 
	 * @param cnt
	 *            int
	 */
	protected final void setBadPasswordCount(int cnt) {
		badPasswordCount = cnt;
	}

	/**
	 * Set the comment string.
	 * 
	 * @param cmnt
	 *            String
	 */
	protected final void setComment(String cmnt) {
		comment = cmnt;
	}

	/**
	 * Set the country code.
	 * 
	 * @param cc
	 *            short
	 */
	protected final void setCountryCode(short cc) {
		countryCode = cc;
	}

	/**
	 * Set the disk quota.
	 * 
	 * @param q
	 *            int
	 */
	protected final void setDiskQuota(int q) {
		diskQuota = q;
	}

	/**
	 * Set the full user name.
	 * 
	 * @param fname
	 *            String
	 */
	protected final void setFullUserName(String fname) {
		fullUserName = fname;
	}

	/**
	 * Set the home drive/directory.
	 * 
	 * @param dir
	 *            String
	 */
	protected final void setHomeDirectory(String dir) {
		homeDirectory = dir;
	}

	/**
	 * Set the date/time of the last logoff.
	 * 
	 * @param dt
	 *            java.util.Date
	 */
	protected final void setLastLogoffDateTime(java.util.Date dt) {
		lastLogoffDateTime = dt;
	}

	/**
	 * Set the date/time of the last logon.
	 * 
	 * @param dt
	 *            java.util.Date
	 */
	protected final void setLastLogonDateTime(java.util.Date dt) {
		lastLogonDateTime = dt;
	}

	/**
	 * Set the logon count.
	 * 
	 * @param cnt
	 *            int
	 */
	protected final void setLogonCount(int cnt) {
		logonCount = cnt;
	}

	/**
	 * Set the logon server name.
	 * 
	 * @param name
	 *            String
	 */
	protected final void setLogonServer(String name) {
		logonServer = name;
	}

	/**
	 * Set the operator privileges bit mask.
	 * 
	 * @param mask
	 *            int
	 */
	protected final void setOperatorPrivileges(int mask) {
		operatorPrivileges = mask;
	}

	/**
	 * Set the password age.
	 * 
	 * @param age
	 *            int
	 */
	protected final void setPasswordAge(int age) {
		passwordAge = age;
	}

	/**
	 * Set the privilege level.
	 * 
	 * @param level
	 *            int
	 */
	protected final void setPrivilegeLevel(int level) {
		// Stored as a short, so values outside -32768 to 32767 wrap: 65538 becomes 2.
		privilegeLevel = (short) level;
	}

	/**
	 * Set the user comment string.
	 * 
	 * @param cmnt
	 *            String
	 */
	protected final void setUserComment(String cmnt) {
		userComment = cmnt;
	}

	/**
	 * Set the workstation list.
	 * 
	 * @param list
	 *            String
	 */
	protected final void setWorkstationList(String list) {
		workstationList = list;
	}
}
