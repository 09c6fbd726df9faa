package com.drabedor.smb;

/**
 * Print session for a shared printer. Subclasses supply the spool file; this class wraps it in an
 * output stream.
 */
public abstract class SMBPrintSession extends SMBSession {

	// Print modes
	public static final int	TextMode	= 0;
	public static final int	GraphicsMode	= 1;

	// Default print job information count
	public static final int	DefaultEntryCount	= 20;

	// Constructor
	protected SMBPrintSession(PCShare share, int sessid) {
		super(share, sessid);
		
		// Set the device type to printer.
		setDeviceType(1);
	}

	/**
	 * Check if the session is closed.
	 * 
	 * @return boolean true if the session is closed, else false.
	 */
	protected final boolean isClosed() {
		// A tree id of -1 marks the session as closed; any other value counts as open.
		return m_treeid == -1;
	}

	/**
	 * Open a file/spool file to hold data for a print job.
	 * 
	 * @param jobName
	 *            java.lang.String
	 * @param modeType
	 *            int
	 * @param openFlags
	 *            int
	 * @exception java.io.IOException
	 *                if an I/O error occurs.
	 * @return SMBFile
	 */
	public abstract SMBFile OpenSpoolFile(String jobName, int modeType,
			int openFlags) throws java.io.IOException;

	/**
	 * Open a stream to write data for a print job.
	 * 
	 * @param jobName
	 *            java.lang.String
	 * @param modeType
	 *            int
	 * @param openFlags
	 *            int
	 * @exception java.io.IOException if an I/O error occurs.
	 * @return SMBOutputStream, or null if the spool file could not be opened.
	 */
	public SMBOutputStream OpenSpoolStream(String jobName, int modeType,
			int openFlags) throws java.io.IOException {

		// Open a spool file for the job
		SMBFile spoolFile = OpenSpoolFile(jobName, modeType, openFlags);
		// A failed open returns null to the caller rather than throwing, so callers must check the
		// result.
		if (spoolFile == null)
			return null;

		// Create a stream to write into the spool file
		return new SMBOutputStream(spoolFile);
	}
}
