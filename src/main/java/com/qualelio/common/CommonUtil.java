package com.qualelio.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备信息与 MD5
 */
public class CommonUtil {
	/** 设备型号，作为本地帐号的显示名 */
	public static String model = Build.MODEL;
	private Context context;

	public CommonUtil(Context context) {
		this.context = context;
	}

	/**
	 * 设备标识：ANDROID_ID；没有时生成一个并保存，之后一直使用同一个
	 */
	public String fetchUdid() {
		String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(udid)) {
			SharedPreferences sp = context.getSharedPreferences("qualelioUdid", Context.MODE_PRIVATE);
			udid = sp.getString("udid", "");
			if ("".equals(udid)) {
				udid = UUID.randomUUID().toString();
				sp.edit().putString("udid", udid).commit();
			}
		}
		return udid;
	}

	/**
	 * 本机的 IPv4 地址（非回环），没有网络时为 127.0.0.1
	 */
	public String fetchIP() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (!a.isLoopbackAddress() && a.getAddress().length == 4) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return "127.0.0.1";
	}

	/**
	 * 帐号标识的命名空间：与各 udid 拼接后再做 MD5，同一个新浪/腾讯帐号在任何设备上得到同一个 udid
	 */
	public static String qualelioUDID() {
		return "qualelio";
	}

	/** 32 位小写十六进制 MD5 */
	public static String MD5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
