/*
 * Completion callback for PlatformLogin; AUTO_LOGIN and INPUT_LOGIN are plain int constants that
 * callBack does not receive.
 */
package com.platform.base;

public interface PlatformLoginCallBack {
	public static int AUTO_LOGIN = 0;
	public static int INPUT_LOGIN = 1;
	public void callBack();
}
