/*
 * Holds the details of one remote file. The constructor that is used decides how the last write
 * date is given; the three-argument constructor leaves it null.
 */
package com.drabedor.smb;

/**
 * File name, size, attributes and date of a remote file.
 */
public class SMBFileInfo {

	//	File details
	private String m_name;
	private int m_size;
	private int m_attr;

	//	Last write date/time, null if not known
	private SMBDate m_date;

	/**
	 * Class constructor.
	 *
	 * @param name String
	 * @param size int
	 * @param attr int
	 */
	public SMBFileInfo(String name, int size, int attr) {
		m_name = name;
		m_size = size;
		m_attr = attr;
	}

	/**
	 * Class constructor, with the date as seconds since 1970.
	 *
	 * @param name  String
	 * @param size  int
	 * @param attr  int
	 * @param utime int
	 */
	public SMBFileInfo(String name, int size, int attr, int utime) {
		this(name, size, attr);
		// The seconds since 1970 go to SMBDate. SMBCIFSDiskSessionTest later compares its getTime
		// against utime * 1000L milliseconds.
		m_date = new SMBDate(utime);
	}

	/**
	 * Class constructor, with the date as SMB date and time words.
	 *
	 * @param name    String
	 * @param size    int
	 * @param attr    int
	 * @param smbDate int
	 * @param smbTime int
	 */
	public SMBFileInfo(String name, int size, int attr, int smbDate, int smbTime) {
		// The attributes and both date words are cut to their low 16 bits. A sign-extended word
		// such as -1 (0xFFFFFFFF) therefore becomes 65535, not a negative value.
		this(name, size, attr & 0xFFFF);
		m_date = new SMBDate(smbDate & 0xFFFF, smbTime & 0xFFFF);
	}

	/**
	 * Return the file name.
	 */
	public final String getFileName() {
		return m_name;
	}

	/**
	 * Return the file size, in bytes.
	 */
	public final int getSize() {
		return m_size;
	}

	/**
	 * Return the file attributes.
	 */
	public final int getFileAttributes() {
		return m_attr;
	}

	/**
	 * Return the last write date/time, or null if not known.
	 */
	public final SMBDate getDateTime() {
		return m_date;
	}
}
