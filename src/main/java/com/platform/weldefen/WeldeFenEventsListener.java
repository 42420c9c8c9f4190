/*
 * Registers itself with Pay_Events for login and synchronous-pay events when constructed, then
 * forwards each event to the matching tocpp static method. Success events pass the order or user
 * through; failure events pass nothing.
 */
package com.platform.weldefen;

import com.platform.base.OrderInfo;
import com.platform.base.Pay_Events;
import com.platform.base.UserInfo;
import com.platform.tocpp.tocpp;

public class WeldeFenEventsListener implements Pay_Events.LoginListener, Pay_Events.SynPayListener{

	public WeldeFenEventsListener(){
		Pay_Events.addLoginListener(this);
		Pay_Events.addSynPayListener(this);
	}
	
	@Override
	public void onSynPaySuccess(OrderInfo orderinfo) {
		//通知当前的订单信息，支付成功
		tocpp.synPaySuccess(orderinfo);
	}

	@Override
	public void onSynPayFail() {
		//通知当前的订单信息，支付失败
		tocpp.synPayFail();
		
	}

	@Override
	public void onSynPayCancel(OrderInfo orderinfo) {
		tocpp.synPayCancle(orderinfo);
	}

	@Override
	public void onLoginSucceed(UserInfo userinfo) {
		//通知登陆成功信息,登陆成功
		tocpp.loginSuccess(userinfo);
	}

	@Override
	public void onLoginFail() {
		//通知登陆信息,登陆失败
		tocpp.loginFail();
	}
	
}
