/*
 * Device identity helpers. fetchUdid prefers the system ANDROID_ID and falls back to a random UUID
 * kept in the qualelioUdid preferences. fetchIP falls back to the loopback address. The static
 * helpers need no Context.
 */
package com.qualelio.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.weldefen.caizhu.NetConnect;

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
		// A null or empty ANDROID_ID falls through to the stored id, and the first call without
		// one stores a new UUID, so later calls return that same value until the app's data is
		// cleared.
		if (TextUtils.isEmpty(udid)) {
			SharedPreferences sp = context.getSharedPreferences("qualelioUdid", Context.MODE_PRIVATE);
			udid = sp.getString("udid", "");
			if ("".equals(udid)) {
				udid = UUID.randomUUID().toString();
				// commit writes synchronously, so a call made right after this one sees the saved
				// id.
				sp.edit().putString("udid", udid).commit();
			}
		}
		return udid;
	}

	/**
	 * 本机的 IPv4 地址（非回环），没有网络时为 127.0.0.1
	 */
	public String fetchIP() {
		String ip = NetConnect.getLocalIpAddress();
		return ip == null ? "127.0.0.1" : ip;
	}

	/**
	 * 帐号标识的命名空间：与各 udid 拼接后再做 MD5，同一个新浪/腾讯帐号在任何设备上得到同一个 udid
	 */
	public static String qualelioUDID() {
		return "qualelio";
	}

	/** 32 位小写十六进制 MD5 */
	public static String MD5(String s) {
		return com.weldefen.utils.MD5.encode(s);
	}
}
