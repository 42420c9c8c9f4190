/*
 * Forwards login and asynchronous-payment outcomes from Pay_Events to tocpp's static methods, with
 * one call for each callback. The constructor registers the listener, so creating an instance is
 * enough to start receiving events, and Gfan_Connection creates one when it is built.
 */
package com.platform.gfan.lib;

import android.app.Activity;

import com.platform.base.OrderInfo;
import com.platform.base.Pay_Events;
import com.platform.base.UserInfo;
import com.platform.tocpp.tocpp;

public class Gfan_EventsListener implements Pay_Events.LoginListener, Pay_Events.SynPayListener
{
	Activity mainActivity;
	public Gfan_EventsListener(final Activity mainActivity_)
	{
		mainActivity = mainActivity_;
		 //register listener
	    Pay_Events.addLoginListener(this);
	    Pay_Events.addSynPayListener(this);  //注册异步支付的监听器
	}
	

	
	
	@Override
	public void onSynPaySuccess(OrderInfo orderInfo) {
		tocpp.synPaySuccess(orderInfo);
	}

	@Override
	public void onSynPayFail() {
		tocpp.synPayFail();
	}

	@Override
	public void onSynPayCancel(OrderInfo orderInfo) {
		tocpp.synPayCancle(orderInfo);
		
	}
	
	
	

	@Override
	public void onLoginSucceed(UserInfo newUserInfo) {
		tocpp.loginSuccess(newUserInfo);
	}

	@Override
	public void onLoginFail() {
		tocpp.loginFail();
	}
	
	


}
