/*
 * Checks SMBDES.P24, which builds a 24-byte response from a password and an 8-byte challenge,
 * against a fixed check value and for its password handling.
 */
package com.drabedor.smb;

import static org.junit.Assert.*;

import java.util.HexFormat;

import org.junit.Test;

/**
 * The LAN Manager challenge response that the logon sends.
 */
public class SMBDESTest {

	private static final byte[] Challenge = HexFormat.of().parseHex("0123456789abcdef");

	@Test
	public void challengeResponseMatchesTheCheckValue() {
		assertEquals("98def7b87f88aa5dafe2df779688a172def11c7d5ccdef13",
			HexFormat.of().formatHex(SMBDES.P24("Password", Challenge)));
	}

	@Test
	public void passwordIsUpperCasedAndCutAt14() {
		assertArrayEquals(SMBDES.P24("PASSWORD", Challenge), SMBDES.P24("password", Challenge));
		// Seventeen letters are cut to the first 14 and upper-cased, giving the same bytes as
		// ABCDEFGHIJKLMN.
		assertArrayEquals(SMBDES.P24("ABCDEFGHIJKLMN", Challenge), SMBDES.P24("abcdefghijklmnopq", Challenge));
	}
}
