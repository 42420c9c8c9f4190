/*
 * Passes Pay_Events login and synchronous-payment notifications on to the matching tocpp static
 * calls. Creating an instance registers it with Pay_Events as both a LoginListener and a
 * SynPayListener. Nd91_Connection creates one in its constructor.
 */
package com.platform.nd.lib;

import android.app.Activity;

import com.platform.base.OrderInfo;
import com.platform.base.Pay_Events;
import com.platform.base.UserInfo;
import com.platform.tocpp.tocpp;

public class Nd91_EventsListener implements Pay_Events.LoginListener , Pay_Events.SynPayListener {

	Activity mainActivity;
	
	public Nd91_EventsListener(Activity mainActivity_) {
		mainActivity = mainActivity_;
		
		Pay_Events.addLoginListener(this);
		Pay_Events.addSynPayListener(this);
	}

	@Override
	public void onSynPaySuccess(OrderInfo orderinfo) {
		// The OrderInfo built in Nd91_SynPay's pay callback is passed through unchanged. The
		// failure path below carries no order.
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
