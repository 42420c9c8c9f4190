/*
 * Request codes; RQF_PAY tags the payment reply that AlixPay's mHandler processes.
 */
package com.platform.alixpay.lib;

public final class AlixId {
	public static final int BASE_ID = 0;
	public static final int RQF_INSTALL_CHECK = (BASE_ID+2); // 用于进入安装校验
	public static final int RQF_PAY = (BASE_ID+1);
}
