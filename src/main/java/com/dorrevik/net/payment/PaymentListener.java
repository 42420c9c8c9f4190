package com.dorrevik.net.payment;

import android.os.Bundle;

import com.dorrevik.error.DorrevikError;
import com.dorrevik.to.DorrevikPaymentTO;

public interface PaymentListener {
	/**
	 * @param values
	 *            返回参数
	 */
	public void onComplete(Bundle values);

	/**
	 * 当有错误发生，返回Error
	 */
	public void onDorrevikError(DorrevikError error);

	/**
	 * 当有错误发生，返回Error
	 */
	public void onError(Error e);

	/**
	 * 创建查询字符串
	 * 
	 * @param dpto
	 *            参数对象，包含了本次请求的所有参数
	 * @return 返回查询字符串
	 */
	public String onQueryStringCreate(DorrevikPaymentTO dpto);
}
