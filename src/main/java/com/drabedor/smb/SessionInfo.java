package com.drabedor.smb;

/**
 * Server session information.
 */
public class SessionInfo {

	// Client name and user name
	private String client;
	private String userName;

	// Client type string
	private String clientType;

	// Transport name
	private String transport;

	// Time that the session has been active, and idle, in seconds
	private long activeSecs;
	private long idleSecs;

	// Number of files that are open by this session
	private int numberOfOpenFiles;

	// User account is guest status
	private boolean guestAccount;

	// Encrypted password flag
	private boolean encryptedPassword;

	/**
	 * Return the session activity time, in seconds.
	 * 
	 * @return long
	 */
	public long getActiveSecs() {
		return activeSecs;
	}

	/**
	 * Return the client name.
	 * 
	 * @return String
	 */
	public String getClient() {
		return client;
	}

	/**
	 * Return the client type string.
	 * 
	 * @return String
	 */
	public String getClientType() {
		return clientType;
	}

	/**
	 * Return the session idle time, in seconds.
	 * 
	 * @return long
	 */
	public long getIdleSecs() {
		return idleSecs;
	}

	/**
	 * Return the number of files that are open for this session.
	 * 
	 * @return int
	 */
	public int getNumberOfOpenFiles() {
		return numberOfOpenFiles;
	}

	/**
	 * Return the transport name.
	 * 
	 * @return String
	 */
	public String getTransport() {
		return transport;
	}

	/**
	 * Return the user name for this session.
	 * 
	 * @return java.lang.String
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Determine if the session has an encrypted password.
	 * 
	 * @return boolean
	 */
	public boolean hasEncryptedPassword() {
		return encryptedPassword;
	}

	/**
	 * Determine if the session is using a guest account.
	 * 
	 * @return boolean
	 */
	public boolean isGuestAccount() {
		return guestAccount;
	}

	/**
	 * Set the session activity time, in seconds.
	 * 
	 * @param secs
	 *            long
	 */
	protected void setActiveSecs(long secs) {
		// Stored as given, with no check that it is not negative.
		activeSecs = secs;
	}

	/**
	 * Set the client name.
	 * 
	 * @param hostName
	 *            java.lang.String
	 */
	protected void setClient(String hostName) {
		// There is no constructor, so every field starts as null, zero or false until these
		// package-level setters run.
		client = hostName;
	}

	/**
	 * Set the client type string.
	 * 
	 * @param typ
	 *            String
	 */
	protected void setClientType(String typ) {
		clientType = typ;
	}

	/**
	 * Set the encrypted password flag.
	 * 
	 * @param passPresent
	 *            boolean
	 */
	protected void setEncryptedPassword(boolean passPresent) {
		encryptedPassword = passPresent;
	}

	/**
	 * Set the guest status flag. Determines if the client logged on using a
	 * guest account.
	 * 
	 * @param guest
	 *            boolean
	 */
	protected void setGuestAccount(boolean guest) {
		guestAccount = guest;
	}

	/**
	 * Set the session idle time, in seconds.
	 * 
	 * @param idleSecs
	 *            long
	 */
	protected void setIdleSecs(long idleSecs) {
		// The parameter shadows the field, so the "this." qualifier is required.
		this.idleSecs = idleSecs;
	}

	/**
	 * Set the number of open files for the session.
	 * 
	 * @param open
	 *            int
	 */
	protected void setNumberOfOpenFiles(int open) {
		numberOfOpenFiles = open;
	}

	/**
	 * Set the transport name.
	 * 
	 * @param name
	 *            String
	 */
	protected void setTransport(String name) {
		transport = name;
	}

	/**
	 * Set the user name.
	 * 
	 * @param name
	 *            java.lang.String
	 */
	protected void setUserName(String name) {
		userName = name;
	}

	/**
	 * Return the session information as a string.
	 * 
	 * @return String
	 */
	public java.lang.String toString() {
		StringBuffer str = new StringBuffer();

		str.append("[");
		// StringBuffer appends "null" for an unset field, so an empty record prints "[null,null]".
		// A client "PC1" with user "user1" prints "[PC1,user1]".
		str.append(getClient());
		str.append(",");
		str.append(getUserName());
		str.append("]");

		return str.toString();
	}
}
