/*
 * Computes the 24 byte challenge response from a password and a server challenge. The password is
 * first turned into a 16 byte hash by encrypting a fixed block, and the hash then encrypts the
 * challenge three times.
 */
package com.drabedor.smb;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES encryption of the LAN Manager logon password.
 */
public class SMBDES {

	//	Magic constant that the password hash encrypts
	private static final byte[] LMMagic = { 'K', 'G', 'S', '!', '@', '#', '$', '%' };

	/**
	 * Class constructor.
	 */
	public SMBDES() {
	}

	/**
	 * Return the 24 byte challenge response for a password and the server's encryption key.
	 *
	 * @param password String
	 * @param key      byte[]
	 * @return byte[]
	 */
	public static final byte[] P24(String password, byte[] key) {

		//	Upper case password, cut or null padded to 14 bytes
		byte[] pwd = new byte[14];
		byte[] upper = password.toUpperCase().getBytes();
		System.arraycopy(upper, 0, pwd, 0, Math.min(upper.length, pwd.length));

		//	16 byte hash, null padded to 21 bytes
		byte[] hash = new byte[21];
		// Each 7 byte half of the padded password is the DES key for the fixed block, giving two 8
		// byte hash halves. The 5 extra null bytes make 21, enough for three 7 byte keys.
		for (int i = 0; i < 2; i++)
			System.arraycopy(encrypt(pwd, i * 7, LMMagic), 0, hash, i * 8, 8);

		//	Encrypt the challenge with each third of the hash
		byte[] p24 = new byte[24];
		// Only the first 8 bytes of the challenge are encrypted, so it must be at least that long.
		for (int i = 0; i < 3; i++)
			System.arraycopy(encrypt(hash, i * 7, key), 0, p24, i * 8, 8);
		return p24;
	}

	/**
	 * Encrypt an 8 byte block with the DES key made from 7 bytes of the key material.
	 */
	private static byte[] encrypt(byte[] keymat, int off, byte[] data) {

		//	Spread the 56 key bits over 8 bytes, leaving the low (parity) bit of each
		byte[] deskey = new byte[8];
		long bits = 0;
		for (int i = 0; i < 7; i++)
			bits = (bits << 8) | (keymat[off + i] & 0xFF);
		// Byte i takes the key bits 7i to 7i+6, counted from the top of the 56, shifted left one
		// place. The low bit of every byte is left zero.
		for (int i = 0; i < 8; i++)
			deskey[i] = (byte) (((bits >> (49 - 7 * i)) & 0x7F) << 1);

		try {
			Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(deskey, "DES"));
			return des.doFinal(data, 0, 8);
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException("DES not available", ex);
		}
	}
}
