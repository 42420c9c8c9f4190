package com.weldefen.web;

/**
 * The channel a build is published on; its name is the MetaData.Source value.
 */
public enum Site {
	UNKNOWN("unknown"),
	MOBILE_WELDEFEN("mobile_weldefen"),
	MOBILE_IPHONE("mobile_iphone"),
	MOBILE_IPAD("mobile_ipad"),
	MOBILE_ANDROID_91("mobile_android_91"),
	MOBILE_ANDROID_GOOGLE("googleplay"),
	MOBILE_ANDROID_GFAN("mobile_android_gfan"),
	MOBILE_ANDROID_UC("mobile_android_uc"),
	MOBILE_ANDROID_DORREVIK("mobile_android_dorrevik"),
	MOBILE_ANDROID_HIAPK("mobile_android_hiapk"),
	MOBILE_ANDROID_ANZHI("mobile_android_anzhi"),
	MOBILE_ANDROID_WANDOUJIA("mobile_android_wandoujia"),
	MOBILE_ANDROID_QUALELIO("mobile_android_qualelio"),
	MOBILE_ANDROID_360("mobile_android_360");

	private final String name;

	Site(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The site with this name, case ignored; null for none. */
	public static Site getByString(String name) {
		for (Site site : values()) {
			if (site.name.equalsIgnoreCase(name)) {
				return site;
			}
		}
		return null;
	}
}
