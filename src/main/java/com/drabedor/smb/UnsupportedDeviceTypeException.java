package com.drabedor.smb;

/**
 * Exception thrown for an unsupported device type.
 */
class UnsupportedDeviceTypeException extends Exception {

	/**
	 * Default constructor.
	 */
	public UnsupportedDeviceTypeException() {

		// This is a checked exception, so callers must catch it or declare it.
		super();
	}

	/**
	 * Construct the exception with a message.
	 * 
	 * @param s
	 *            java.lang.String
	 */
	public UnsupportedDeviceTypeException(String s) {

		super(s);
	}
}
