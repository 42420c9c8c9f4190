/*
 * Yeepay payment connection. synPay builds an Intent for the YeepayPlugin activity, signs the
 * request fields joined by '$' with YeepayUtils.hmacSign, and starts the activity for a result
 * with request code 200. onResult reads the returned extras, signs them the same way for the log,
 * and raises Pay_Events.onSynPayFail when there is no data or when both the request id and the
 * amount are empty. login is empty.
 */
package com.platform.yeepay.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.platform.base.BuyInfo;
import com.platform.base.OrderInfo;
import com.platform.base.Pay_Connection;
import com.platform.base.Pay_Events;
import com.yeepay.android.plugin.YeepayPlugin;

import java.util.Random;

public class YeePay extends Pay_Connection
{

	public YeePay(Activity activity)
	{
		super(activity);
	}
	
	@Override
	public void login()
	{
		
	}
	
    @Override
    public void synPay(BuyInfo info)
    {
    	
		// 订单总金额
		String amount = Double.toString(info.getCount() * info.getProductPrice());
		// 商品名称
		String productName = info.getProductName();
		// 商品描述
		String productDesc = info.getPayDescription();
		// 订单号
		String requestId = info.getSerial();
		// 支付通道编码
		String chennal = "";

		// Double.toString never returns an empty string, so in practice only the product name is
		// tested. The toast does not stop the method, and the intent is still built and started.
		if (TextUtils.isEmpty(productName) || TextUtils.isEmpty(amount)) {
			Toast.makeText(mainActivity, "\ufffd\ufffd\u04aa\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0632\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();

		}
		Intent intent = new Intent(mainActivity, YeepayPlugin.class);
		intent.putExtra("customerNumber", "");
		Random random = new Random();
		// Milliseconds since the epoch. The same string goes into both the extras and the signed
		// text.
		String time = "" + System.currentTimeMillis();
		intent.putExtra("requestId", requestId);
		intent.putExtra("amount", amount);
		intent.putExtra("productName", productName);
		intent.putExtra("time", time);
		if (productDesc == null) {
			productDesc = "";
		}
		intent.putExtra("productDesc", productDesc);
		intent.putExtra("support", chennal);// 判断插件支持的功能
		intent.putExtra("environment", "ENV_TEST"); // 测试环境
		
		// The signed text mirrors the extras: customer number, request id, amount, product name
		// and time, joined by '$'. For example, request "R1", amount "6.0", name "Gold" and time
		// "123" give "$R1$6.0$Gold$123".
		StringBuilder sb = new StringBuilder();
		sb.append("").append("$");
		sb.append(requestId).append("$");
		sb.append(amount).append("$");
		sb.append(productName).append("$");
		sb.append(time);

		String hmac = YeepayUtils.hmacSign(sb.toString(),
				"");
		Log.e("YeepayExampleActivity", "hmac" + hmac);
		intent.putExtra("hmac", hmac);
		// The plugin's answer comes back as an activity result, which onResult handles.
		mainActivity.startActivityForResult(intent, 200);
    }
    
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {

		// A null intent means the plugin returned no result, and that is reported as a failure.
		if (data != null) {
			// 获取支付结果。
			Bundle extras = data.getExtras();
			// A missing request id becomes "" so the toast text and the empty check below work on
			// a string.
			String requestId = extras.getString("requestId");
			if (requestId == null) {
				requestId = "";
			}
			String amount = extras.getString("amount");
			Log.e("YeepayExampleActivity",
					"mPayBackInfo.nCode"
							+ "="
							+ extras.getString("returnCode"));
			Log.e("YeepayExampleActivity",
					"mPayBackInfo.customerNumber"
							+ "="
							+ extras.getString("customerNumber"));
			Log.e("YeepayExampleActivity",
					"mPayBackInfo.requestId" + "=" + requestId);
			Log.e("YeepayExampleActivity",
					"mPayBackInfo.amount" + "=" + amount);
			Log.e("YeepayExampleActivity",
					"mPayBackInfo.appId" + "="
							+ extras.getString("appId"));
			Log.e("YeepayExampleActivity",
					"mPayBackInfo.errMsg" + "="
							+ extras.getString("errorMessage"));
			Log.e("YeepayExampleActivity",
					"mPayBackInfo.time" + "="
							+ extras.getString("time"));
			Log.e("YeepayExampleActivity",
					"mPayBackInfo.hmac" + "="
							+ extras.getString("hmac"));
			String errorMessage = extras.getString("errorMessage");
			if (errorMessage == null) {
				errorMessage = "";
			}
			// Returned fields are joined in the order returnCode, customerNumber, requestId,
			// amount, appId, errorMessage, time. Only errorMessage is defaulted to "". Any other
			// missing field is appended as the text "null". The resulting hmac is only logged.
			StringBuilder sb = new StringBuilder();
			sb.append(extras.getString("returnCode")).append("$");
			sb.append(extras.getString("customerNumber")).append("$");
			sb.append(extras.getString("requestId")).append("$");
			sb.append(extras.getString("amount")).append("$");
			sb.append(extras.getString("appId")).append("$");
			sb.append(errorMessage).append("$");
			sb.append(extras.getString("time"));

			String hmac = YeepayUtils.hmacSign(sb.toString(),
					"");
			Log.e("YeepayExampleActivity", "hmac=" + hmac);
			// A non-null amount gets a suffix, so after this step amount is empty only when none
			// was returned.
			if (amount == null) {
				amount = "";
			}else {
				amount += "\u052a";
			}
			// Failure needs both values empty. For example, request id "R1" with no amount still
			// takes the other branch.
			if(TextUtils.isEmpty(requestId)&&TextUtils.isEmpty(amount)){
	            Pay_Events.onSynPayFail();                        
				Toast.makeText(mainActivity, "\u05a7\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			}else {
                // Any other combination builds an OrderInfo from the returned request id and shows
                // a toast with the id and amount.
                OrderInfo orderinfo = new OrderInfo();   
                orderinfo.orderNo = extras.getString("requestId");                           
				// 成功
				Toast.makeText(
						mainActivity,
						"\u05a7\ufffd\ufffd\ufffd\u0279\ufffd!\n\n\ufffd\ufffd\ufffd\ufffd\ufffd\u0163\ufffd" + requestId + "\n\u05a7\ufffd\ufffd\ufffd\ufffd\ue8fa"
								+ amount, Toast.LENGTH_SHORT).show();
			}
		} else {
            Pay_Events.onSynPayFail();                     
			Toast.makeText(mainActivity, "\u05a7\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
		}

	}

}
