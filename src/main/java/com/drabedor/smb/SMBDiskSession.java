/*
 * Defines the disk operations that each dialect's session supplies, on top of the common session
 * state it inherits. The core open and search code resolves relative paths against the root
 * returned by getWorkingDirectory.
 */
package com.drabedor.smb;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Session to a shared disk.
 */
public abstract class SMBDiskSession extends SMBSession {

	/**
	 * Class constructor.
	 *
	 * @param share   PCShare
	 * @param dialect int
	 */
	protected SMBDiskSession(PCShare share, int dialect) {
		// The common session state is set up first, then device type 0, the code SMBDeviceType
		// names "Disk", marks this as a disk session.
		super(share, dialect);

		//	Set the device type to disk
		setDeviceType(0);
	}

	/**
	 * Return the working directory, that relative paths start from.
	 */
	public final String getWorkingDirectory() {
		// The working directory is always the share root, so a relative name such as a.txt
		// resolves to \a.txt.
		return "\\";
	}

	/**
	 * Create a new directory.
	 */
	public abstract boolean CreateDirectory(String path) throws IOException;

	/**
	 * Delete a directory.
	 */
	public abstract boolean DeleteDirectory(String dir) throws IOException;

	/**
	 * Delete a file.
	 */
	public abstract void DeleteFile(String path, int attr) throws IOException;

	/**
	 * Return the disk size and free space.
	 */
	public abstract SMBDiskInfo getDiskInformation() throws IOException;

	/**
	 * Return the details of a file or directory.
	 */
	public abstract SMBFileInfo getFileInformation(String name) throws IOException, FileNotFoundException;

	/**
	 * Check if the path is a directory.
	 */
	public abstract boolean isDirectory(String path) throws IOException;

	/**
	 * Open a file, returning null if it cannot be opened.
	 */
	public abstract SMBFile OpenFile(String filename, int mode) throws IOException;

	/**
	 * Rename a file or directory.
	 */
	public abstract boolean RenameFile(String oldFile, String newFile, int dirFlag) throws IOException;

	/**
	 * Set the attributes and date of a file.
	 */
	public abstract void setFileInformation(String name, SMBFileInfo finfo, int infoLevel) throws IOException;

	/**
	 * Start a search of the files that match a path.
	 */
	public abstract SMBSearchContext StartSearch(String name, int attr) throws IOException;
}
