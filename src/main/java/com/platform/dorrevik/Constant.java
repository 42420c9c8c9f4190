/*
 * Holds one shared secure-pay server address as a static constant.
 */
package com.platform.dorrevik;

public class Constant {

	public static final String server_url = "https://msp.alipay.com/x.htm";
}
