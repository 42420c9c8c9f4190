/*
 * Chooses the Pay_Connection subclass for a channel by comparing a source string against known
 * constants, using MetaData.Source when none is passed. Every call builds a new connection and
 * stores it in a static that getConnection returns; Pay_Connection.Instance is not set here.
 */
package com.platform.base;

import android.app.Activity;

import com.platform.MetaData;
import com.weldefen.web.Site;
import com.platform.dorrevik.DorreVikConnection;
import com.platform.gfan.lib.Gfan_Connection;
import com.platform.qualelio.QualeLioConnection;
import com.platform.weldefen.WeldeFenConnection;
import com.platform.nd.lib.Nd91_Connection;
import com.platform.uc.UCConnection;

public class Pay_Factory {
	
	public static String SOURCE_UNKNOWN = "unknown";
	public static String SOURCE_GFAN = "mobile_android_gfan";
	public static String SOURCE_ND91 = "mobile_android_91";
	public static String SOURCE_UC = "mobile_android_uc";
	public static String SOURCE_GOOGLEPLAY = "googleplay";
	public static String SOURCE_DORREVIK = "mobile_android_dorrevik";
	public static String SOURCE_WELDEFEN = "mobile_weldefen";
	
	private static Pay_Connection connection;
	
	public static Pay_Connection factory(Activity activity) {
		return factory(activity, MetaData.Source);
	}

	public static Pay_Connection factory(Activity activity, String source) {
		// Each constant is the receiver of equals, so a null source falls through without error.
		// Null, unknown, googleplay and any unmatched value all get the dragonattack
		// WeldeFenConnection; for example, mobile_android_uc gives UCConnection, while googleplay
		// reaches the final else.
		if (SOURCE_ND91.equals(source))
			connection = new Nd91_Connection(activity);
		else if (SOURCE_UC.equals(source))
			connection = new UCConnection(activity);
		else if (SOURCE_DORREVIK.equals(source))
			connection = new DorreVikConnection(activity);
		else if (SOURCE_GFAN.equals(source))
			connection = new Gfan_Connection(activity);
		else if (Site.MOBILE_ANDROID_QUALELIO.getName().equals(source))
			connection = new QualeLioConnection(activity);
		else if (SOURCE_WELDEFEN.equals(source))
			connection = new WeldeFenConnection(activity);
		else
			connection = new com.weldefen.dragonattack.WeldeFenConnection(activity);
		return connection;
	}

	/**
	 * Returns the connection from the latest factory call, or null before the first call.
	 */
	public static Pay_Connection getConnection() {
		return connection;
	}
}
