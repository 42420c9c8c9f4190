package com.platform.dorrevik;

import com.weldefen.utils.MD5;

public class MessageDigestUtil {
	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String getMD5(String s) {
		return MD5.encode(s);
	}
}
