/*
 * Shows the outcome of a payment from the "result" and "pack" extras and offers two exits, back to
 * the game or on to the invoice screen, each closing this screen. A return status of 0 gives the
 * success text, with an extra line for type 2 packages; any other status shows the low-balance
 * string.
 */
package com.weldefen.view.billing;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldefen.android.ActivityBase;
import com.weldefen.billing.GoldPackage;
import com.weldefen.billing.PayResult;
import com.platform.RUtils;

public class PayResultActivity extends ActivityBase {
	TextView  tvMsg, tvBackToGame, tvViewInvoice ;
	PayResult result;
	GoldPackage pack;

	@Override
	public void initView() {
		tvMsg = (TextView) findViewById(RUtils.getViewId("hl_pay_result_msg"));
		tvBackToGame = (TextView) findViewById(RUtils.getViewId("hl_billing_back_to_game"));
		tvViewInvoice = (TextView) findViewById(RUtils.getViewId("hl_billing_view_invoice"));
	}

	@Override
	public void initEvent() {
		tvBackToGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//返回至游戏
				finish();
			}
		});
		tvViewInvoice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开发票查看界面
				ActivityBase.show(PayResultActivity.this, InvoiceActivity.class);
				// Finishing after starting InvoiceActivity leaves the invoice screen in place of
				// this one.
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RUtils.getLayoutId("hl_pay_pass"));
		result = (PayResult) super.getIntent().getSerializableExtra("result");
		pack =  (GoldPackage) super.getIntent().getSerializableExtra("pack");
		// onCreate already runs on the UI thread, so runOnUiThread executes initData at once,
		// after both extras have been read.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initData(result, pack);
			}
		});
	}
	
	@Override
	public void release() {
	}

	public void initData(PayResult result, GoldPackage pack) {
		if (result.getReturnStatus() == 0) {
			String msg = "购买成功，已成功在游戏中添加宝石！";
			if (pack.getType() == 2) {
				// For type 2 packages the message also tells the player to claim the extra gifts
				// from the operations mail.
				msg += "\r\n额外赠送的物品请到运营邮件中领取！";
			}
			tvMsg.setText(msg);
		} else {
			tvMsg.setText(getResources().getText(RUtils.getStringId("hl_billing_pay_too_low_balance")));
		}
	}

}
