/*
 * Keeps a set of dialect types as bits of one int, bit n for type n, so types 0 to 31 fit.
 */
package com.drabedor.smb;

/**
 * Set of the SMB dialect types that are offered to a server.
 */
class DialectSelector {

	//	One bit per dialect type
	private int m_dialects;

	/**
	 * Add a dialect type to the set.
	 */
	public final void AddDialect(int typ) {
		m_dialects |= 1 << typ;
	}

	/**
	 * Check if the set holds a dialect type.
	 */
	public final boolean hasDialect(int typ) {
		return (m_dialects & (1 << typ)) != 0;
	}
}
