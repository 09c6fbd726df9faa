/*
 * Maps the device type codes 0 to 3 to display names, and any other code to "Unknown".
 */
package com.drabedor.smb;

/**
 * SMB device types, as used by tree connect.
 */
final class SMBDeviceType {

	/**
	 * Return the device type as a string.
	 */
	public static final String asString(int devtype) {
		switch (devtype) {
			case 0:
				return "Disk";
			case 1:
				return "Printer";
			case 2:
				return "Comm";
			case 3:
				return "Pipe";
		}
		return "Unknown";
	}
}
