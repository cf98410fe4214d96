/*
 * Hashes a string with MD5 or SHA and returns the digest as lowercase hex text, or null when the
 * platform lacks the algorithm.
 */
package com.allevan.android.goevent.gcframework.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing utilities.
 */
public class GCHashUtils {
	
	public static String md5(String s) {
		MessageDigest md;

		try {
			md = MessageDigest.getInstance("MD5");
			// hash the text
			byte[] messageDigest = md.digest(s.getBytes());
			return toHexString(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
	
	public static String sha(String s) {
		MessageDigest md;

		try {
			md = MessageDigest.getInstance("SHA");
			// hash the text
			byte[] messageDigest = md.digest(s.getBytes());
			return toHexString(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	private static String toHexString(byte[] buf) {
		final StringBuilder hexString = new StringBuilder(buf.length * 2);

		for (int i = 0; i < buf.length; i++) {
			// Each byte becomes two hex digits, high nibble first: 0xA3 gives "a3". The masks keep
			// a negative byte from sign-extending before the shift.
			hexString.append(Character.forDigit((buf[i] & 0xF0) >> 4, 16));
			hexString.append(Character.forDigit(buf[i] & 0x0F, 16));
		}

		return hexString.toString();
	}

}
