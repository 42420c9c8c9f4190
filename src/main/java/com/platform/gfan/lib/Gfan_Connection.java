/*
 * Connects the game to the Gfan SDK: login() and synPay() start the SDK's login and payment
 * activities with startActivityForResult, and onResult routes the results by request code. Login
 * results go to Pay_Events, where the Gfan_EventsListener built in the constructor is registered.
 * A successful payment passes the order ID and number to the WeldeFen pay proxy on a background
 * thread. A cancelled payment cancels the order whose BuyInfo the last synPay call stored.
 */
package com.platform.gfan.lib;

import android.app.Activity;
import android.content.Intent;

import com.gfan.sdk.account.LoginActivity;
import com.gfan.sdk.payment.PaymentInfo;
import com.gfan.sdk.payment.PaymentsActivity;
import com.gfan.sdk.util.Utils;
import com.weldefen.billing.payproxy.PayEvent;
import com.weldefen.user.UserService;
import com.weldefen.utils.WeldeFenContext;
import com.platform.base.BuyInfo;
import com.platform.base.Pay_Connection;
import com.platform.base.Pay_Events;
import com.platform.base.UserInfo;

public class Gfan_Connection extends Pay_Connection
{
	/**
	 * onResult tells the SDK activities apart by these request codes, so each must stay distinct.
	 */
	public static final int PAY_REQUEST_CODE = 0;
	public static final int LOGIN_REQUEST_CODE = 1;
	public static final int REGIST_REQUEST_CODE = 2;
	public static final int CHARGE_REQUEST_CODE = 3;
	
	
	private boolean loginSuccess = false;
	
	private Gfan_EventsListener gfan_EventsListener;
	
	public Gfan_Connection(final Activity mainActivity_) 
	{
		super(mainActivity_);
		
		// Creating the listener also registers it with Pay_Events, so it receives events from this
		// point on.
		gfan_EventsListener = new Gfan_EventsListener(mainActivity);
	}
	
	
	//自登陆    
	@Override
	public void login()
	{
		//初始化登陆activity
		Intent loginIt = new Intent(mainActivity, LoginActivity.class);
		
		loginIt.putExtra("com.mappn.sdk.loginactivity.flag", 0); 
		//启动登陆activity 	
		mainActivity.startActivityForResult(loginIt, LOGIN_REQUEST_CODE);
	}
	
	@Override
	public void synPay(BuyInfo buyInfo_)
	{
		// Kept in the field because onResult needs its serial to cancel the order, so synPay must
		// run before a payment result arrives.
		buyInfo =buyInfo_;
		PaymentInfo payInfo = new PaymentInfo();
		payInfo.setPayname(buyInfo_.getProductName());
		payInfo.setOrderID(buyInfo_.getSerial());
		// The cast to int drops any fractional part of the price.
		payInfo.setMoney((int)buyInfo_.getProductPrice());  // 更改所有钱为整数
		payInfo.setPaydesc(buyInfo_.getPayDescription());
		//Orderid  == Serial 订单的序列号
		
		Intent it = new Intent(mainActivity, PaymentsActivity.class);
		// The SDK reads the payment details from the activity's Intent under this key.
		it.putExtra("com.mappn.sdk.paymentinfo", payInfo);
		mainActivity.startActivityForResult(it, PAY_REQUEST_CODE);
	}
	
	public void loginSuccessCallBack(Intent data)
	{
		loginSuccess = true ;
    	UserInfo userInfo = new UserInfo();
    	String nickName = data.getStringExtra("key.username");
    	// The uid is read from the SDK's Utils rather than from the result Intent and then turned
    	// into a string.
    	String uid = String.valueOf(Utils.getUid(mainActivity));
    	userInfo.uid = uid;
    	userInfo.nickName = nickName;
    	
    	// The uid is set on UserService before Pay_Events is told, so code reacting to the login
    	// can already read it.
    	UserService.instance().setUid(userInfo.uid);
    	
		Pay_Events.onLoginSuccess(userInfo); //处理自己的登陆成功的逻辑
	}
	
	
	public void loginFailCallBack(Intent data)
	{
		Pay_Events.onLoginFail(); //处理自己的登陆失败的逻辑
	}
	
	
	
	public void paySuccessCallBack(Intent data)
	{
		// Both values are final so the anonymous Runnable below can capture them.
		final  String orderNO=data.getStringExtra("orderId");
    	final  String number=data.getStringExtra("number");
    	
    	
    	
    	// The charge is a network call, so it runs off the UI thread; the store's listeners are
    	// told after it.
    	new Thread(new Runnable(){
			@Override
			public void run() {
		WeldeFenContext.instance().getPayProxy().chargeFromGame(
				WeldeFenContext.instance().getPayProxy().getPack(), orderNO, number);
		// Every registered PayEvent gets the same order ID and number.
		for (PayEvent e : WeldeFenContext.instance().getPayProxy().getPayListener())
			e.paySuccessed(orderNO, number);
			}
    		
    	}).start();
	}
	
	public void payFailCallBack(Intent data)
	{
		Pay_Events.onSynPayFail(); //通知订单失败
	}
	
	
	public void chargeSuccessCallBack(Intent data)
	{
		paySuccessCallBack(data);
	}
	
	public void chargeFailCallBack(Intent data)
	{
		
	}
	
	// Handles results of the SDK activities started with startActivityForResult
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) 
	{
		if (requestCode == PAY_REQUEST_CODE) {

    		if (Activity.RESULT_OK == resultCode) {
    			paySuccessCallBack(data);
    		}	
    		else if(resultCode == Activity.RESULT_CANCELED){//用户取消支付
				WeldeFenContext.instance().getPayProxy().cancelOrder(buyInfo.getSerial());
    		}
		}
		else if (requestCode == LOGIN_REQUEST_CODE) {		
	    	if (Activity.RESULT_OK == resultCode) {
	    		loginSuccessCallBack(data);
	    	}else{
	    		loginFailCallBack(data);
	    	}
			
		} else if (requestCode == REGIST_REQUEST_CODE) {
			
		}
		else if (requestCode == CHARGE_REQUEST_CODE) {
			if (Activity.RESULT_OK == resultCode) {
				chargeSuccessCallBack(data);
			}
			else if(resultCode == Activity.RESULT_CANCELED){//用户取消支付
				// As with the payment request, this uses the serial of the BuyInfo stored by
				// synPay.
				WeldeFenContext.instance().getPayProxy().cancelOrder(buyInfo.getSerial());
    		}
			else {
				chargeFailCallBack(data);
			}
		}
		
		
		
	}


}
