/*
 * Holds the Alipay secure pay server address as a single static string.
 */
package com.platform.alixpay.lib;

public class Constant
{
	public final static String server_url = "https://msp.alipay.com/x.htm";
}
