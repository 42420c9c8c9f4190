/*
 * Hex-encodes the MD5 digest as two lowercase digits per byte; b & 0xff keeps negative bytes from
 * printing sign-extended.
 */
package com.weldefen.utils;

import java.security.MessageDigest;

public class MD5 {
	/** Lower-case hex MD5 of the UTF-8 bytes. */
	public static String encode(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
