/*
 * Shows a bottom-anchored dialog with three payment buttons, each of which forwards a fixed
 * channel code (0, 1 or 2) to the WeldeFenConnection it was built with. The constructor inflates
 * the layout, sizes the window from dp to pixels, then looks up the buttons before wiring their
 * listeners, because initEvent needs the views that initView found.
 */
package com.weldefen.dragonattack;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.weldefen.utils.WeldeFenContext;
import com.platform.RUtils;

public class PayChannelDialog extends Dialog {

	private Button btnAlipay;
	private Button btnPhoneCard;
	private Button btnGameCard;
	private WeldeFenConnection connection;

	public PayChannelDialog(WeldeFenConnection connection, int layoutRes, int style) {
		// The default size is 320 by 400 dp.
		this(connection, 320, 400, layoutRes, style);
	}

	public PayChannelDialog(WeldeFenConnection connection, int iDpWidth, int iDpHeight, int layoutRes, int style) {
		// The dialog is tied to the payActvity held by WeldeFenContext, not to a Context passed in
		// by the caller.
		super(WeldeFenContext.instance().payActvity, style);
		this.connection = connection;
		// set content
		setContentView(layoutRes);
		// set window params
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		float density = getDensity(WeldeFenContext.instance().payActvity);
		// Sizes are converted from dp to pixels and the cast drops any fraction; for example, 320
		// dp at density 1.5 gives 480 px.
		lp.width = (int) (iDpWidth * density);
		lp.height = (int) (iDpHeight * density);
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);
		initView();
		initEvent();
	}

	private void initView() {
		// Views are looked up by resource name; if a name is missing from the layout, findViewById
		// returns null and initEvent then throws.
		btnAlipay = (Button) findViewById(RUtils.getViewId("hl_pay_channle_alipay"));
		btnPhoneCard = (Button) findViewById(RUtils.getViewId("hl_pay_channle_phonecard"));
		btnGameCard = (Button) findViewById(RUtils.getViewId("hl_pay_channle_gamecard"));
	}

	private void initEvent() {
		btnAlipay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These codes must match the cases in WeldeFenConnection.openPayChannel.
				connection.openPayChannel(0);
			}
		});
		btnPhoneCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				connection.openPayChannel(1);
			}
		});
		btnGameCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				connection.openPayChannel(2);
			}
		});
	}

	private float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
