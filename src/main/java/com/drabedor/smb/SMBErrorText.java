/*
 * Turns an SMB error class and code into a message. The class picks a table for DOS, server or
 * hardware errors, two classes hold the toolkit's own codes, and class 255 has a single text. Any
 * class or code not listed falls back to a text that names both numbers.
 */
package com.drabedor.smb;

/**
 * Error text for the SMB error classes and codes.
 */
final class SMBErrorText {

	/**
	 * Return the error text for an error class and code.
	 *
	 * @param errclass int
	 * @param errcode  int
	 * @return String
	 */
	public static final String ErrorString(int errclass, int errcode) {

		String str = null;
		switch (errclass) {

			//	Good reply
			case 0:
				// Only code 0 in class 0 is success; any other code in that class gets the
				// fallback text.
				if (errcode == 0)
					str = "Success";
				break;

			//	DOS errors
			case 1:
				// A table miss returns null, and the check below turns that into the fallback
				// text, so ErrorString never returns null.
				str = DOSErrorText(errcode);
				break;

			//	Server errors
			case 2:
				str = ServerErrorText(errcode);
				break;

			//	Hardware errors
			case 3:
				str = HardwareErrorText(errcode);
				break;

			//	Errors of the toolkit itself
			case 4:
				if (errcode == 9999)
					str = "SMB toolkit version has expired";
				break;
			case 5:
				if (errcode == 1)
					str = "Pipe session not available on a core SMB dialect";
				else if (errcode == 2)
					str = "Server does not offer password encryption";
				break;

			//	Command not in SMB format
			case 255:
				str = "Command not in SMB format";
				break;
		}

		//	Unknown class or code
		if (str == null)
			str = "Unknown SMB error, class " + errclass + ", code " + errcode;
		// For example, class 2 code 3 is in no table, so it gives "Unknown SMB error, class 2,
		// code 3".
		return str;
	}

	/**
	 * Return the text for an ERRDOS code.
	 */
	private static String DOSErrorText(int errcode) {
		switch (errcode) {
			case 1:
				return "Invalid function";
			case 2:
				return "File not found";
			case 3:
				return "Path not found";
			case 4:
				return "Too many open files";
			case 5:
				return "Access denied";
			case 6:
				return "Invalid file handle";
			case 8:
				return "Insufficient memory";
			case 12:
				return "Invalid open mode";
			case 15:
				return "Invalid drive";
			case 16:
				return "Cannot remove the current directory";
			case 17:
				return "Not the same device";
			// The core search treats class 1 with this code as the normal end of a listing, not as
			// a failure.
			case 18:
				return "No more files";
			case 32:
				return "Sharing violation";
			case 33:
				return "Lock violation";
			case 80:
				return "File already exists";
			case 87:
				return "Invalid parameter";
		}
		return null;
	}

	/**
	 * Return the text for an ERRSRV code.
	 */
	private static String ServerErrorText(int errcode) {
		switch (errcode) {
			case 1:
				return "Non-specific server error";
			case 2:
				return "Bad password";
			case 4:
				return "Access denied";
			case 5:
				return "Invalid tree id";
			case 6:
				return "Invalid network name";
			case 7:
				return "Invalid device";
			case 49:
				return "Print queue full";
			case 50:
				return "No room in the print queue";
			case 52:
				return "Invalid print file id";
			case 64:
				return "Unknown SMB command";
			case 65:
				return "Internal server error";
			case 91:
				return "Invalid user id";
		}
		return null;
	}

	/**
	 * Return the text for an ERRHRD code.
	 */
	private static String HardwareErrorText(int errcode) {
		switch (errcode) {
			case 19:
				return "Media is write protected";
			case 20:
				return "Unknown unit";
			case 21:
				return "Drive not ready";
			case 22:
				return "Unknown command";
			case 23:
				return "Data error (CRC)";
			case 25:
				return "Seek error";
			case 29:
				return "Write fault";
			case 30:
				return "Read fault";
			case 31:
				return "General failure";
		}
		return null;
	}
}
