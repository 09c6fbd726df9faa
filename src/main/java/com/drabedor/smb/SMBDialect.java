/*
 * Lists the dialect strings offered in negotiation. A dialect's type is its index in the list, so
 * the order of the list sets the type numbers.
 */
package com.drabedor.smb;

/**
 * SMB dialect names and their dialect types.
 */
final class SMBDialect {

	//	Dialect strings, indexed by the dialect type
	private static final String[] m_dialects = {
		"PC NETWORK PROGRAM 1.0",
		"MICROSOFT NETWORKS 1.03",
		"MICROSOFT NETWORKS 3.0",
		"LANMAN1.0",
		"DOS LM1.2X002",
		"LM1.2X002",
		"LANMAN2.1",
		"NT LM 0.12"
	};

	/**
	 * Return the number of known dialects.
	 */
	public static final int NumberOfDialects() {
		return m_dialects.length;
	}

	/**
	 * Return the dialect string for the specified index.
	 */
	public static final String DialectString(int idx) {
		// An index outside the list throws ArrayIndexOutOfBoundsException, while DialectType
		// returns -1 for the same index.
		return m_dialects[idx];
	}

	/**
	 * Return the dialect type for the specified index, or -1 for an unknown index.
	 */
	public static final int DialectType(int idx) {
		if (idx < 0 || idx >= m_dialects.length)
			return -1;
		return idx;
	}
}
