/*
 * Passes Pay_Events login and payment outcomes straight to the matching native methods in tocpp,
 * after registering itself for both kinds of event in its constructor. The handlers keep no state
 * of their own and forward the order or user info unchanged.
 */
package com.platform.yeepay.lib;

import android.app.Activity;

import com.platform.base.OrderInfo;
import com.platform.base.Pay_Events;
import com.platform.base.UserInfo;
import com.platform.tocpp.tocpp;

public class YeePay_EventListener implements Pay_Events.LoginListener, Pay_Events.SynPayListener
{
	private Activity 		mainActivity 			= null;	
	public YeePay_EventListener(Activity activity)
	{
		mainActivity = activity;
		
		Pay_Events.addLoginListener(this);
		Pay_Events.addSynPayListener(this);
		
	}

	@Override
	public void onSynPaySuccess(OrderInfo orderinfo) 
	{
		tocpp.synPaySuccess(orderinfo);
	}

	@Override
	public void onSynPayFail()
	{
		tocpp.synPayFail();
	}

	@Override
	public void onSynPayCancel(OrderInfo orderinfo)
	{
		tocpp.synPayCancle(orderinfo);
	}

	@Override
	public void onLoginSucceed(UserInfo userinfo)
	{
		tocpp.loginSuccess(userinfo);
	}

	@Override
	public void onLoginFail()
	{
		tocpp.loginFail();
	}

}
