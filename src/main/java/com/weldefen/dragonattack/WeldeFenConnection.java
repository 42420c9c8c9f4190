/*
 * Extends AlixPay to add a choice of channel before paying. synPay stores the BuyInfo and shows a
 * PayChannelDialog, and the dialog calls openPayChannel with a code. Code 0 routes to
 * synPayAliPay, and codes 1 and 2 launch the YeepayPlugin activity. The plugin's reply reaches
 * onResult, which recomputes an HMAC over the returned fields; if it matches and returnCode is
 * "0", the order is charged through the pay proxy and the pay listeners are told. synPay must run
 * before any channel opens, because every path reads buyinfo.
 */
package com.weldefen.dragonattack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.security.MessageDigest;

import com.platform.yeepay.lib.YeepayUtils;
import com.platform.alipay.lib.AlixPay;
import com.yeepay.android.plugin.YeepayPlugin;

import com.weldefen.utils.WeldeFenContext;
import com.platform.base.BuyInfo;
import com.weldefen.billing.payproxy.PayEvent;
import com.platform.RUtils;

public class WeldeFenConnection extends AlixPay {
	/**
	 * Kept so the dialog can be closed when a new purchase starts, when the Alipay channel is
	 * chosen, or after a verified card payment.
	 */
	PayChannelDialog payChannelDialog;
	private static final String CUSTOMER_NUMBER = "";
	private static final String KEY = "";

	public WeldeFenConnection(Activity act) {
		super(act);
	}

	public void openPayChannel(final int type) {
		// Dismissing dialogs and starting activities are done on the UI thread, so the work is
		// posted to payActvity.
		WeldeFenContext.instance().payActvity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Codes outside 0 to 2 do nothing.
				switch (type) {
				case 0:
					// Only this channel closes the dialog at once; the card channels leave it open
					// until onResult confirms payment.
					if (payChannelDialog != null) {
						payChannelDialog.dismiss();
					}
					synPayAliPay(buyinfo);
					break;
				case 1:
					openPayChannelForYeePay(1);
					break;
				case 2:
					openPayChannelForYeePay(2);
					break;
				}
			}
		});

	}

	public void openPayChannelForYeePay(int type) {
		// The same amount string is both put in the intent and signed, so the two cannot differ.
		String amount = String.valueOf(buyinfo.getProductPrice());
		String productName = buyinfo.getPayDescription();
		String productDesc = buyinfo.getPayDescription();
		Intent intent = new Intent(WeldeFenContext.instance().payActvity, YeepayPlugin.class);
		intent.putExtra("customerNumber", CUSTOMER_NUMBER);// 商户号,必须

		// The timestamp is taken once and used in both the extra and the signed string, so the
		// signature covers the value sent.
		String time = System.currentTimeMillis() + "";// 时间戳,必须
		intent.putExtra("requestId", buyinfo.getSerial());// 请求ID,必须
		// Type 1 asks for mobile cards and type 2 for game cards; any other type sends no support
		// extra.
		if (type == 1) {
			intent.putExtra("support", "CH_MOBILE");
		} else if (type == 2) {
			intent.putExtra("support", "CH_GAME");
		}
		intent.putExtra("amount", amount);// 订单金额,必须
		intent.putExtra("productName", productName);// 产品名称
		intent.putExtra("time", time);// 时间戳
		intent.putExtra("productDesc", productDesc == null ? "" : productDesc);

		// 1.构造keyValue字符串
		StringBuilder sbOri = new StringBuilder();
		// The signed string joins the customer number, serial, amount, product name and time with
		// "$", in that order; for example, serial 42, amount 6, name Gems and time T give
		// "…$42$6$Gems$T".
		sbOri.append(CUSTOMER_NUMBER).append("$");
		sbOri.append(buyinfo.getSerial()).append("$");
		sbOri.append(amount).append("$");
		sbOri.append(productName).append("$");
		sbOri.append(time);

		String hmac = YeepayUtils.hmacSign(sbOri.toString(), KEY);// 本地计算hmac
		Log.e("WeldeFenConnection onResult", "hmac" + hmac);
		intent.putExtra("hmac", hmac);// 必须

		// The plugin's reply comes back through the activity result with request code 200.
		WeldeFenContext.instance().payActvity.startActivityForResult(intent, 200);
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		Log.e("WeldeFenConnection onResult", "requestCode=" + requestCode + "  resultCode=" + resultCode + " data == null" + (data == null));
		// If data is null or no requestId is returned, nothing is done.
		if (data != null) {
			Bundle b = data.getExtras();
			final String requestId = b.getString("requestId"); // 商家请求ID,必须
			if (requestId != null) {
				final String amount = b.getString("amount"); // 订单金额,必须
				String returnCode = b.getString("returnCode"); // 返回值,必须
				String customerNumber = b.getString("customerNumber"); // 商户号,必须
				String time = b.getString("time"); // 易宝支付平台返回的时间戳,必须
				String hmac = b.getString("hmac"); // 返回校验hmac,必须
				String appId = b.getString("appId"); // 易宝后台交易号
				String errMsg = b.getString("errMsg"); // 异常信息内容

				if (hmac != null) {
					Log.e("WeldeFenConnection onResult", "mPayBackInfo.nCode=" + returnCode);
					Log.e("WeldeFenConnection onResult", "mPayBackInfo.customerNumber=" + customerNumber);
					Log.e("WeldeFenConnection onResult", "mPayBackInfo.requestId=" + requestId);
					Log.e("WeldeFenConnection onResult", "mPayBackInfo.amount=" + amount);
					Log.e("WeldeFenConnection onResult", "mPayBackInfo.time=" + time);
					Log.e("WeldeFenConnection onResult", "mPayBackInfo.hmac=" + hmac);
					Log.e("WeldeFenConnection onResult", "appId=" + appId);
					// 1.构造keyValue字符串
					StringBuilder sbOri = new StringBuilder();
					// The check string joins returnCode, customerNumber, requestId, amount, appId,
					// errMsg and time with "$"; a null field is appended as the text "null" by
					// StringBuilder.
					sbOri.append(returnCode).append("$");
					sbOri.append(customerNumber).append("$");
					sbOri.append(requestId).append("$");
					sbOri.append(amount).append("$");
					sbOri.append(appId).append("$");
					sbOri.append(errMsg).append("$");
					sbOri.append(time);

					String result = YeepayUtils.hmacSign(sbOri.toString(), KEY);
					Log.e("WeldeFenConnection onResult", "result=" + result);
					// 支付结果成功
					if (result != null && MessageDigest.isEqual(result.getBytes(), hmac.getBytes()) && (returnCode).equals("0")) {

						WeldeFenContext.instance().payActvity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The returned requestId, which was sent as the BuyInfo serial, is
								// passed in both argument slots here and to each listener.
								WeldeFenContext.instance().getPayProxy().chargeFromGame(WeldeFenContext.instance().getPayProxy().getPack(), requestId, requestId);
								for (PayEvent listener : WeldeFenContext.instance().getPayProxy().getPayListener()) {
									listener.paySuccessed(requestId, requestId);
									Log.d("WeldeFenConnection", " send wantToChargeFrom request orderNO: " + requestId + ", number: " + requestId + " successed!");
								}
								if (payChannelDialog != null) {
									payChannelDialog.dismiss();
								}

							}
						});

					}
				}
			}
		}
	}

	@Override
	public void synPay(BuyInfo buyinfo) {
		// Stored in the inherited field that every channel path reads.
		this.buyinfo = buyinfo;
		// Any earlier dialog is closed first, so only one is shown at a time.
		if (payChannelDialog != null) {
			payChannelDialog.dismiss();
		}
		payChannelDialog = new PayChannelDialog(this, RUtils.getLayoutId("hl_pay_channel"), RUtils.getStyle("Theme_dialog"));
		payChannelDialog.show();
	}

	@Override
	public void preLogin() {
		// Login is delegated to WeldeFenLoginActivity, started from mainActivity.
		Intent it = new Intent(mainActivity,WeldeFenLoginActivity.class);
		mainActivity.startActivity(it);
	}
}
