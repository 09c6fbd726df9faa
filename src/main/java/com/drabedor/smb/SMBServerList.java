package com.drabedor.smb;

import java.util.Vector;

/**
 * Ordered list of server entries, kept in insertion order.
 */
public class SMBServerList {

	private Vector servers;

	/**
	 * Default constructor
	 */
	public SMBServerList() {
		servers = new Vector();
	}

	/**
	 * Add server information.
	 * 
	 * @param info
	 *            the SMBServerInfo to add.
	 */
	public final void addServerInfo(SMBServerInfo info) {
		// No duplicate or null check is made; entries keep the order they were added.
		servers.addElement(info);
	}

	/**
	 * Clear the list.
	 */
	public final void clearList() {
		servers.removeAllElements();
	}

	/**
	 * Return the server information for the specified server.
	 * 
	 * @param idx
	 *            index of the server in the list.
	 * @exception ArrayIndexOutOfBoundsException
	 *                if index is out of range.
	 * @return SMBServerInfo remote server information.
	 */
	public final SMBServerInfo getServerInfo(int idx)
			throws ArrayIndexOutOfBoundsException {
		// Only the upper bound is checked here. A negative index still throws the same exception
		// from Vector.elementAt.
		if (idx >= servers.size())
			throw new ArrayIndexOutOfBoundsException();
		return (SMBServerInfo) servers.elementAt(idx);
	}

	/**
	 * Return the number of servers in the list.
	 * 
	 * @return int.
	 */
	public final int NumberOfServers() {
		return servers.size();
	}
}
