/*
 * Forwards login and sync-payment results from Pay_Events to tocpp, with one call per event and
 * the order or user data passed on as received.
 */
package com.platform.qualelio;

import com.platform.base.OrderInfo;
import com.platform.base.Pay_Events;
import com.platform.base.UserInfo;
import com.platform.tocpp.tocpp;

public class QualeLioListener implements Pay_Events.LoginListener, Pay_Events.SynPayListener{
	
	
	
	/**
	 * Each instance registers itself with both listener lists as soon as it is built, so creating
	 * it is enough to start forwarding.
	 */
	public QualeLioListener(){
		
		Pay_Events.addLoginListener( this );
		Pay_Events.addSynPayListener(this);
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
	public void onLoginSucceed(UserInfo userInfo) {
		
		tocpp.loginSuccess(userInfo);
		
	}

	@Override
	public void onLoginFail() {
		tocpp.loginFail();
		
	}
	

	
}
