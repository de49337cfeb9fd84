/*
 * Hashes a string into 32 lower-case hex characters.
 */
package com.obtetor.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5
 */
public class MMD5Util {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of str.
	 */
	public static String MD5Encode(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The 0xff mask turns a byte of -1 into ff rather than a sign-extended value, and
				// %02x pads 10 to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java requires MD5 and UTF-8 to be present, so these errors are rethrown unchecked.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
