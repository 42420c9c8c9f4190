/*
 * Loads the build's settings from the manifest meta-data into static fields that the rest of the
 * program reads directly, so init(Context) must run before any of them are used; until then each
 * is null or zero. Every meta-data value passes through get, which turns any stored type into
 * text. The package's version code and name and the Wi-Fi MAC are filled in as well. A missing
 * package is only logged, which leaves the fields unset.
 */
package com.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The build's settings, read from the application's meta-data in the manifest.
 */
public class MetaData {
	public static final String LIB_VERSION_KEY = "libVersion";

	public static String Source;
	public static String PaySource;
	public static String GameCode;
	public static String CATEGORY;
	public static String PayHostName;
	public static String PayPort;
	public static String GameHostName;
	public static String ResHostName;
	public static String GameApkName;
	public static String mac;
	public static int VerionCode;
	public static String VerionName;
	public static float GameVersion;
	private static String sign;

	public static void init(Context context) {
		try {
			// If getApplicationInfo throws, no field is set; if getPackageInfo throws, the
			// meta-data fields are set but the version fields and mac are not.
			PackageManager pm = context.getPackageManager();
			Bundle b = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Source = get(b, "Source");
			PaySource = get(b, "PaySource");
			GameCode = get(b, "GameCode");
			CATEGORY = get(b, "CATEGORY");
			PayHostName = get(b, "PayHostName");
			PayPort = get(b, "PayPort");
			GameHostName = get(b, "GameHostName");
			ResHostName = get(b, "ResHostName");
			GameApkName = get(b, "GameApkName");
			sign = get(b, "Sign");
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			VerionCode = pi.versionCode;
			VerionName = pi.versionName;
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// Without a WifiManager the MAC becomes the empty string rather than null.
			mac = wifi == null ? "" : wifi.getConnectionInfo().getMacAddress();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("MetaData", "no package info", e);
		}
	}

	private static String get(Bundle b, String key) {
		// A missing Bundle or key gives null, and a numeric manifest value such as 8080 comes back
		// as the text "8080".
		Object v = b == null ? null : b.get(key);
		return v == null ? null : String.valueOf(v);
	}

	public static String getSign() {
		return sign;
	}
}
