/*
 * Drives one in-game purchase across Alipay and the Yeepay card plugin. synPay stores the order in
 * buyinfo and shows PayChannelDialog, whose buttons call openPayChannel. That either hands the
 * order to synPayAliPay or starts the YeepayPlugin activity with the order fields and an HMAC over
 * merchant number, serial, amount, name and time. onResult receives the plugin's reply, recomputes
 * an HMAC over the returned fields, and only on return code "0" with a matching HMAC charges the
 * pay proxy, notifies every PayEvent listener and dismisses the dialog on the UI thread. Otherwise
 * it fires Pay_Events.onSynPayFail. synPay must run before any channel is opened, because every
 * channel reads buyinfo.
 */
package com.platform.weldefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.weldefen.billing.payproxy.PayEvent;
import com.weldefen.mobile.plat.net.WeldeFenMobilePlat;
import com.weldefen.user.UserService;
import com.weldefen.utils.WeldeFenContext;
import com.platform.RUtils;
import com.platform.alixpay.lib.AlixPay;
import com.platform.base.BuyInfo;
import com.platform.base.Pay_Events;
import com.platform.base.PlatformLoginCallBack;
import com.platform.base.UserInfo;
import com.platform.yeepay.lib.YeepayUtils;
import com.yeepay.android.plugin.YeepayPlugin;

public class WeldeFenConnection extends AlixPay {

	private static final String CUSTOMER_NUMBER = "";    // 商户编号
	private static final String KEY = "";    // Key
	/**
	 * Written only by synPay and read by both channel paths; opening a channel before synPay has
	 * run dereferences null.
	 */
	private BuyInfo buyinfo;//当前支付订单信息
	/**
	 * Replaced on each synPay and dismissed after a verified Yeepay success.
	 */
	PayChannelDialog payChannelDialog;
	private WeldeFenMobilePlat plat = WeldeFenMobilePlat.instance();
	/**
	 * Kept only so its constructor registers it with Pay_Events for login and pay events.
	 */
	@SuppressWarnings("unused")
	private WeldeFenEventsListener listener = new WeldeFenEventsListener();
    
    public WeldeFenConnection(Activity act) {
        super(act);
        
    } 

    /**
     * 打开选中的支付渠道
     * @param position 0：支付宝  1：手机充值卡渠道  2：游戏点卡渠道
     */
	public void openPayChannel(int position) {
		// Positions other than 0, 1 and 2 match no case and do nothing.
		switch (position) {
		case 0://支付宝
			synPayAliPay(buyinfo);
			break;
		case 1://手机充值卡渠道
			openPayChannelForYeePay(1);
			break;
		case 2://游戏点卡渠道
			openPayChannelForYeePay(2);
			break;
		}
	}
    
	/**
	 * 打开第三方支付渠道
	 * @param type  1：手机充值卡渠道   2:游戏点卡渠道
	 */
	public void openPayChannelForYeePay(int type)
	{
		
		// 商品信息
		String amount = String.valueOf(buyinfo.getProductPrice());
		String productName = buyinfo.getProductName();
		String productDesc = buyinfo.getPayDescription();
		
		Intent intent = new Intent(WeldeFenContext.instance().payActvity,YeepayPlugin.class);  //启动易宝控件
		intent.putExtra("customerNumber", CUSTOMER_NUMBER);              //商户编进行传参
        //系统当前时间
        String time = "" + System.currentTimeMillis();
        // The order serial is the request id, which the plugin echoes back and onResult uses as
        // the order number when charging.
        intent.putExtra("requestId", buyinfo.getSerial());
        
        // A type other than 1 or 2 leaves the "support" extra unset.
        if(type == 1)
        {
        	intent.putExtra("support", "CH_MOBILE");					 //手机充值卡渠道
        } 
        else if(type == 2)
        {
        	intent.putExtra("support", "CH_GAME");						 //游戏点卡渠道
        } 

        intent.putExtra("amount", amount);
        intent.putExtra("productName", productName);				 //商品名称
        intent.putExtra("time", time);                               //系统当前时间
        // Only the description is replaced with an empty string when null; the name is sent as is.
        intent.putExtra("productDesc", (productDesc==null ) ?"" :productDesc);                   //商品描述 可为空
        StringBuilder sb = new StringBuilder();
		// Must match the extras sent, including the single time value taken above. For example,
		// merchant "M", serial "S1", amount "6", name "Gem" and time "1700" are signed as
		// "M$S1$6$Gem$1700".
		sb.append(CUSTOMER_NUMBER).append("$");	
		sb.append(buyinfo.getSerial()).append("$");	
		sb.append(amount).append("$");	
		sb.append(productName).append("$");	
		sb.append(time);
		
		String hmac = YeepayUtils.hmacSign(sb.toString(),KEY);
		Log.e("WeldeFenConnection onResult", "hmac" + hmac);
		intent.putExtra("hmac", hmac);                              //hmac校验串
        // The reply comes back through onResult, which does not check this request code.
        WeldeFenContext.instance().payActvity.startActivityForResult(intent, 200);
	}
	/**
	 * 打开第三方支付返回函数
	 * @param resultCode
	 */
	@Override
	public void onResult(int requestCode, int resultCode, Intent data){
		Log.e("WeldeFenConnection onResult", "requestCode=" + requestCode + "  resultCode=" + resultCode + " data == null" + (data == null));
		// No data, no requestId or no hmac all end the method silently, with no failure event
		// fired.
		if(data != null)
		{
			Bundle payBackInfo = data.getExtras();
			final String requestId = payBackInfo.getString("requestId");
			if(requestId != null)
			{
				String amount = payBackInfo.getString("amount");
				String returnCode = payBackInfo.getString("returnCode");
				String customerNumber = payBackInfo.getString("customerNumber");
				String time = payBackInfo.getString("time");
				String hmac = payBackInfo.getString("hmac");	
				String appId = payBackInfo.getString("appId");
				String errMsg = payBackInfo.getString("errMsg");			
				if(hmac != null)
				{
					Log.e("WeldeFenConnection onResult", "mPayBackInfo.nCode=" + returnCode);
					Log.e("WeldeFenConnection onResult", "mPayBackInfo.customerNumber=" + customerNumber);
					Log.e("WeldeFenConnection onResult", "mPayBackInfo.requestId=" + requestId);
					Log.e("WeldeFenConnection onResult", "mPayBackInfo.amount=" + amount);
					Log.e("WeldeFenConnection onResult", "mPayBackInfo.time=" + time);
					Log.e("WeldeFenConnection onResult", "mPayBackInfo.hmac=" + hmac);
					Log.e("WeldeFenConnection onResult", "appId=" + appId);	
				
					StringBuilder sb = new StringBuilder();
					// Verification order is returnCode, customerNumber, requestId, amount, appId,
					// errMsg, time; a missing extra is appended by StringBuilder as the text
					// "null".
					sb.append(returnCode).append("$");
					sb.append(customerNumber).append("$");
					sb.append(requestId).append("$");
					sb.append(amount).append("$");
					sb.append(appId).append("$");
					sb.append(errMsg).append("$");
					sb.append(time);
					
					String result = YeepayUtils.hmacSign(sb.toString(),KEY);
					Log.e("WeldeFenConnection onResult", "result=" + result);
					// Success needs both return code "0" and a recomputed HMAC equal to the one
					// received.
					if(returnCode.equals("0") && result != null && result.equals(hmac))
					{
						// Posted to the pay activity's UI thread so the proxy charge, listener
						// calls and dialog dismissal run on the main thread.
						WeldeFenContext.instance().payActvity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// requestId is passed as both the order number and the second
								// identifier, both here and to each listener.
								WeldeFenContext.instance().getPayProxy().chargeFromGame(WeldeFenContext.instance().getPayProxy().getPack(),requestId, requestId);
								for (PayEvent e : WeldeFenContext.instance().getPayProxy().getPayListener()) {
									e.paySuccessed(requestId, requestId);
									Log.d("WeldeFenConnection", " send wantToChargeFrom request orderNO: "+requestId+", number: "+requestId+" successed!");
								}
								if (payChannelDialog != null)
									payChannelDialog.dismiss();
							}
						});
					
					}
					else
					{
						// Any non-zero code or HMAC mismatch reports a failure that is not tied to
						// a particular order.
						Pay_Events.onSynPayFail();
					}
				}
			}
		}
	}

    /**
     * 发起支付-同步
     * @param buyinfo
     */
	@Override
	public void synPay(final BuyInfo buyinfo){
		// Stored before the dialog is shown because its button handlers read buyinfo immediately.
		this.buyinfo = buyinfo;
		// An earlier dialog is dismissed so only one channel chooser is on screen.
		if(payChannelDialog != null) payChannelDialog.dismiss();
		payChannelDialog = new PayChannelDialog(this,RUtils.getLayoutId("hl_pay_channel"), RUtils.getStyle("Theme_dialog"));
		payChannelDialog.show();
	}
	
	@Override
	public void login() {
		// The callback reads the user that WeldeFenPlatformLogin saved into UserService just
		// before invoking it.
		new WeldeFenPlatformLogin().login(mainActivity,new PlatformLoginCallBack() {

			@Override
			public void callBack() {
				UserInfo ui = UserService.instance().getSdkUserInfo();
				Pay_Events.onLoginSuccess(ui); 
			}
		});
	}
}
