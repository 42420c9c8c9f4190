/*
 * Null-tolerant string checks; substringBefore("a_b", "_") gives "a" and returns s unchanged when
 * it is empty or the separator is null or absent.
 */
package com.weldefen.utils;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static String substringBefore(String s, String separator) {
		if (isEmpty(s) || separator == null) {
			return s;
		}
		int pos = s.indexOf(separator);
		return pos < 0 ? s : s.substring(0, pos);
	}
}
