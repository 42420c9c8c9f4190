/*
 * Message codes, offset from BASE_ID; RQF_PAY tags payment-result Handler messages.
 */
package com.platform.dorrevik;

final public class AlixId {

	public static final int BASE_ID = 0;
	public static final int RQF_PAY = BASE_ID + 1;
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
}
