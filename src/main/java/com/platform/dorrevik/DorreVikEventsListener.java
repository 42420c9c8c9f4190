/*
 * Bridges login and payment events to the native tocpp layer; every callback forwards its
 * argument, if any, unchanged to the matching tocpp static method.
 */
package com.platform.dorrevik;

import com.platform.base.OrderInfo;
import com.platform.base.Pay_Events;
import com.platform.base.UserInfo;
import com.platform.tocpp.tocpp;

public class DorreVikEventsListener implements Pay_Events.LoginListener, Pay_Events.SynPayListener
{
	/**
	 * Registration happens in the constructor, so each new instance becomes another Pay_Events
	 * listener.
	 */
	public DorreVikEventsListener()
	{
		Pay_Events.addLoginListener(this);
		Pay_Events.addSynPayListener(this);
	}
	
	@Override
	public void onSynPaySuccess(OrderInfo orderinfo) 
	{
		//交给tocpp
		tocpp.synPaySuccess(orderinfo);
	}

	@Override
	public void onSynPayFail()
	{
		//交给tocpp
		tocpp.synPayFail();
	}

	@Override
	public void onSynPayCancel(OrderInfo orderinfo) 
	{
		//交给tocpp
		tocpp.synPayCancle(orderinfo);
	}

	@Override
	public void onLoginSucceed(UserInfo userinfo) 
	{
		//交给tocpp
		tocpp.loginSuccess(userinfo);
	}

	@Override
	public void onLoginFail()
	{	
		//交给tocpp
		tocpp.loginFail();
	}
}
