/*
 * Passes payment and login callbacks on to the native layer. The constructor registers the
 * instance with Pay_Events as both a login listener and a synchronous pay listener. Each callback
 * then hands its data straight to the matching tocpp static call.
 */
package com.platform.alixpay.lib;

import android.app.Activity;

import com.platform.base.OrderInfo;
import com.platform.base.Pay_Events;
import com.platform.base.UserInfo;
import com.platform.tocpp.tocpp;

public class Alix_EventListener implements Pay_Events.LoginListener,Pay_Events.SynPayListener {

	private Activity mainActivity;
	public Alix_EventListener(Activity mainActivity_) {
		mainActivity = mainActivity_;
		Pay_Events.addLoginListener(this);
		Pay_Events.addSynPayListener(this);
	}

	@Override
	public void onSynPaySuccess(final OrderInfo orderinfo){	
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
