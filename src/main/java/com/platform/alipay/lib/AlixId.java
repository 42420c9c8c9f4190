/*
 * Request codes offset from BASE_ID; RQF_PAY tags pay results handled by AlixPay's handler.
 */
package com.platform.alipay.lib;

/**
 * The state of Alix.
 *
 */
public final class AlixId {
	public static final int BASE_ID = 0;
	
	public static final int RQF_PAY = BASE_ID + 1;
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
}
