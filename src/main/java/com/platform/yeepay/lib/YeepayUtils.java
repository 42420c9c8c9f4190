package com.platform.yeepay.lib;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class YeepayUtils {
	/** HmacMD5 of the UTF-8 data, lower-case hex; null if it cannot be made. */
	public static String hmacSign(String data, String key) {
		try {
			byte[] k = key.getBytes("UTF-8");
			Mac mac = Mac.getInstance("HmacMD5");
			// an empty key is padded with zeros like any short key: the same as one zero byte
			mac.init(new SecretKeySpec(k.length == 0 ? new byte[1] : k, "HmacMD5"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
