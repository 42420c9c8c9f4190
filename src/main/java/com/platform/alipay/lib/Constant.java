/*
 * Holds one static HTTPS endpoint string shared across the package.
 */
package com.platform.alipay.lib;

public class Constant {

	/**
	 * 接收日志url
	 */
	public static final String server_url = "https://msp.alipay.com/x.htm";

}
