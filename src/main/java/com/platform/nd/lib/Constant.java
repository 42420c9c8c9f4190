/*
 * Holds static settings: the appID_91Bean and appKEY_91Bean values that Nd91_Connection.initApp
 * hands to the SDK, plus isDebug and sScreenOrient, which reset() returns to false and -1.
 */
package com.platform.nd.lib;

public class Constant {
	
	public static boolean isDebug = false;
	public static int sScreenOrient = -1;
	
	public static final int APPID_VIRCURRENCY = 0;	
	public static final String APPKEY_VIRCURRENCY_inner = "YOUR_VIRCURRENCY_INNER_APP_KEY";
	public static final String APPKEY_VIRCURRENCY_extend = "YOUR_VIRCURRENCY_EXTEND_APP_KEY";
	
	public static final int appID_91Bean = 0;
	public static final String appKEY_91Bean = "YOUR_91BEAN_APP_KEY";
	
	public static void reset() {
		isDebug = false;
		sScreenOrient = -1;
	}

}
