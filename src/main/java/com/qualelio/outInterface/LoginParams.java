/*
 * Static configuration read by the login and request classes: app keys, secrets and redirect URLs
 * for both platforms, plus a package name and game id.
 */
package com.qualelio.outInterface;

public class LoginParams {
	public static String packageName;
	public static String sinaAppSecret;
	public static String sinaAppKey;
	public static String sinaRedirectUrl;
	public static String tencentAppSecret;
	public static String tencentAppKey;
	public static String tencentRedirectUrl;
	public static int gameId;
}
