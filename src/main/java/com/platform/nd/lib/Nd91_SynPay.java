/*
 * Submits validated orders to the SDK's asynchronous payment and reports the results through
 * Pay_Events. The class is a lazily created singleton that holds the last order it was given. pay
 * stores the order, checkBuyInfo validates it (showing a toast for the first broken rule), and a
 * valid order goes to ndUniPayAsyn, whose callback result codes become Pay_Events calls.
 * checkResult asks the SDK for the payment status of the stored order, so pay or setBuyInfo has to
 * run before it.
 */
package com.platform.nd.lib;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdPayResultInfo;
import com.platform.base.OrderInfo;
import com.platform.base.Pay_Connection;
import com.platform.base.Pay_Events;

public class Nd91_SynPay {

	
	/**
	 * Written by setBuyInfo, and read by checkBuyInfo and checkResult.
	 */
	private NdBuyInfo buyinfo;
	
	private Activity mainActivity;
	
	private static Nd91_SynPay instance_ = null;
	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static Nd91_SynPay Instance() {
		if(instance_ == null)
			instance_ = new Nd91_SynPay();
		return instance_;
	}
	
	private Nd91_SynPay() {
		// The activity is read once, when the singleton is built. Later changes to
		// Pay_Connection.mainActivity do not reach this instance.
		mainActivity = Pay_Connection.mainActivity;
	}
	
	public void setBuyInfo(NdBuyInfo buyinfo_) {
		buyinfo = buyinfo_;
	}
	
	/**
	 * Returns the stored order, or null when it fails a rule. The rules are checked in order:
	 * non-blank serial, unit price at least 0.01, count at least 1, and total at most 1000000. For
	 * example, price 600000 with count 2 totals 1200000 and is rejected. A null stored order
	 * returns null without a toast.
	 */
	public NdBuyInfo checkBuyInfo() {
		NdBuyInfo returnBuyinfo = null;
		if(buyinfo != null)
		{
			String serial = buyinfo.getSerial();
			double price = buyinfo.getProductPrice();
			int amount = buyinfo.getCount();
			// "".trim() is just "", so this rejects a null serial and any serial made only of
			// whitespace.
			if(serial == null || serial.trim().equals("".trim()))
			{
				Toast.makeText(mainActivity,"订单号不能为空",Toast.LENGTH_SHORT).show();
			}
			else if(price < 0.01)
			{
				Toast.makeText(mainActivity,"商品单价不能小于0.01个91豆",Toast.LENGTH_SHORT).show();
			}
			else if(amount < 1)
			{
				Toast.makeText(mainActivity,"商品单价不能为空",Toast.LENGTH_SHORT).show();
			}
			else if(price*amount> 1000000)
			{
				Toast.makeText(mainActivity,"单笔交易额不能大于1000000个91豆",Toast.LENGTH_SHORT).show();
			}	
			else
			{
				returnBuyinfo = buyinfo;
			}
				
		}
		return returnBuyinfo;
	}
	
	public void pay(NdBuyInfo buyinfo_) {
		setBuyInfo(buyinfo_);
		// This local shadows the field, so the callback works on the order that passed validation.
		final NdBuyInfo buyinfo = checkBuyInfo();
		if(buyinfo != null){
			int payError = NdCommplatform.getInstance().ndUniPayAsyn(buyinfo, mainActivity, new NdMiscCallbackListener.OnPayProcessListener() {
				
				@Override
				public void finishPayProcess(int code) {
					OrderInfo orderinfo = new OrderInfo();
					orderinfo.setOrderNo(buyinfo.getSerial());
					orderinfo.setSerialNo(buyinfo.getSerial());
					// -6004 and -4004 (order submitted, not yet paid) only log here; success,
					// failure and cancel reach Pay_Events.
					if(code == 0){
						android.util.Log.d("DorreVikConnection", " send wantToChargeFrom request orderNO: " + buyinfo.getSerial() + ", number: " + buyinfo.getSerial());
						Pay_Events.onSynPaySuccess(orderinfo);
					}
					else if(code == -18003){	
						Log.d("NDPay", "购买失败");
						Pay_Events.onSynPayFail();
					}
					else if(code == -18004){
						Pay_Events.onSynPayCancle(orderinfo);	
						Log.d("NDPay", "取消失败");
					}				
					else if(code == -6004){ 
						Log.d("NDPay", "订单已提交，充值短信已发送");
					}
					else if(code == -4004){
						Log.d("NDPay", "订单已提交"); 
					}
					else {
						Log.d("NDPay", "购买失败");
						Pay_Events.onSynPayFail();
					}
				}
			});
			// A non-zero return means the SDK refused the request. It is only logged here, and no
			// Pay_Events call is made.
			if(payError != 0){
				Log.d("NDPay", "您输入的商品信息格式不正确：" + payError);
			}
		}
	}
	
	public void checkResult() {		
		// Reads the stored order directly, without checkBuyInfo.
		String serial = buyinfo.getSerial();
		if(serial == null || serial.trim().equals("".trim()))
		{
			Toast.makeText(mainActivity,"订单号不能为空",Toast.LENGTH_SHORT).show();
		}
		else
		{
			NdCallbackListener<NdPayResultInfo> callback=new NdCallbackListener<NdPayResultInfo>(){

				@Override
				public void callback(int error, NdPayResultInfo t) {
					// Error 0 means the query succeeded, and isSuccess then says whether the order
					// was paid. A paid order's toast includes the goods name.
					if(error == 0)
					{
						if(t.isSuccess())
						{
							Toast.makeText(mainActivity,"订单支付成功,商品名称为：" + t.getGoodsName(),Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(mainActivity,"订单支付失败",Toast.LENGTH_SHORT).show();
						}

					}
					// no such order
					else if(error == -19032)
					{
						Toast.makeText(mainActivity,"无此订单",Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(mainActivity,"查询失败，错误码：" + error,Toast.LENGTH_SHORT).show();
					}

				}   
			};
			NdCommplatform.getInstance().ndSearchPayResultInfo(serial,mainActivity,callback);
		}
	}

}
