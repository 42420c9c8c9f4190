package com.dorrevik;

/**
 * 存放appid和appkey
 * 
 */
public class DorreVikAppInfo {

	/** APP在DownJoy平台的id号 */
	public static final String APPID = "YOUR_APP_ID";
	/** APP从DownJoy平台获取的secret key */
	public static final String APPKEY = "YOUR_APP_KEY";
}
