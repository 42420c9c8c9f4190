/*
 * Forwards login and synchronous payment events from Pay_Events to the native layer through static
 * tocpp calls. Registration happens in the constructor, so each instance created adds another
 * subscription, and every event is then forwarded once per instance.
 */
package com.platform.base;

import android.app.Activity;

import com.platform.tocpp.tocpp;

public class EventsListeners implements Pay_Events.LoginListener,Pay_Events.SynPayListener{

	Activity mainActivity;

	
	public EventsListeners(Activity mainActivity_)
	{
		mainActivity = mainActivity_;
		// Nothing here unregisters, so the instance stays reachable from Pay_Events' static lists.
		Pay_Events.addLoginListener(this);
		Pay_Events.addSynPayListener(this);
	}
	
	@Override
	public void onSynPaySuccess(OrderInfo orderinfo) {
		tocpp.synPaySuccess(orderinfo);	
	}

	@Override
	public void onSynPayFail() {
		tocpp.synPayFail();	
	}
	@Override
	public void onSynPayCancel(OrderInfo orderinfo) {
		tocpp.synPayCancle(orderinfo);
	}

	@Override
	public void onLoginSucceed(UserInfo userinfo) {
		tocpp.loginSuccess(userinfo);
	}

	@Override
	public void onLoginFail() {
		tocpp.loginFail();
	}

}
