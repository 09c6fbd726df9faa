/*
 * Turns an SMB error class and code into an exception whose message is the text that
 * SMBErrorText.ErrorString gives for that pair.
 */
package com.drabedor.smb;

/**
 * SMB protocol error, with the text of its error class and code.
 */
public class SMBException extends Exception {

	/**
	 * Class constructor.
	 *
	 * @param errclass int
	 * @param errcode  int
	 */
	public SMBException(int errclass, int errcode) {
		super(SMBErrorText.ErrorString(errclass, errcode));
	}

	/**
	 * Create the exception from the error status of a response packet.
	 *
	 * @param pkt SMBPacket
	 */
	protected SMBException(SMBPacket pkt) {
		// Both constructors build the same message: this one reads the status words from a
		// response packet.
		this(pkt.getErrorClass(), pkt.getErrorCode());
	}
}
