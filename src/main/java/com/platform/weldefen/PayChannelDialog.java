/*
 * Shows a dialog on the pay activity held by WeldeFenContext, anchored to the bottom of the screen
 * and sized by the given width and height multiplied by screen density. It offers three buttons. A
 * click calls the owning WeldeFenConnection's openPayChannel with 0, 1 or 2, which picks Alipay,
 * phone recharge card or game card. Button views are found by resource name through RUtils after
 * the layout is set.
 */
package com.platform.weldefen;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.weldefen.utils.WeldeFenContext;
import com.platform.RUtils;

/**
 * 支付通道弹出框
 */
public class PayChannelDialog extends Dialog {

	private WeldeFenConnection connection;
	private Button btnAlipay,btnPhoneCard,btnGameCard;

	//支付宝，手机充值卡，游戏点卡
	public PayChannelDialog(WeldeFenConnection connection, int layout, int style) {
		// Defaults to 320 by 400 units before density scaling.
		this(connection,320,400,layout, style);
	}

	public PayChannelDialog(WeldeFenConnection connection, int width, int height,int layout, int style) {
		super(WeldeFenContext.instance().payActvity, style);
		this.connection = connection;
		// The layout must be set before initView, otherwise findViewById returns null and
		// initEvent fails on the first setOnClickListener.
		setContentView(layout);

		// 设置窗口的布局样式
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		float density = getDensity(WeldeFenContext.instance().payActvity);
		// Units are scaled to pixels and truncated; for example, width 320 at density 1.5 becomes
		// 480 pixels.
		layoutParams.width = (int) (width * density);// 宽高可设置具体大小
		layoutParams.height = (int) (height * density);
		layoutParams.gravity = Gravity.BOTTOM;
		window.setAttributes(layoutParams);
		initView();
		initEvent();
	}

	private void initView() {
		btnAlipay = (Button) findViewById(RUtils.getViewId("hl_pay_channle_alipay"));
		btnPhoneCard = (Button) findViewById(RUtils.getViewId("hl_pay_channle_phonecard"));
		btnGameCard = (Button) findViewById(RUtils.getViewId("hl_pay_channle_gamecard"));
	}

	@SuppressWarnings("deprecation")
	private void initEvent() {
		// 支付宝
		btnAlipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 routes the stored order to Alipay in openPayChannel.
				connection.openPayChannel(0);
			}
		});
		// 手机充值卡渠道 
		btnPhoneCard.setOnClickListener(new View.OnClickListener() {
	              
	        @Override  
	        public void onClick(View v) {
	        	// Position 1 opens the Yeepay plugin limited to mobile recharge cards.
	        	connection.openPayChannel(1);
	        }  
		});  
		// 游戏点卡渠道
		btnGameCard.setOnClickListener(new View.OnClickListener() {
	              
	        @Override  
	        public void onClick(View v) { 
	        	// Position 2 opens the Yeepay plugin limited to game cards.
	        	connection.openPayChannel(2);
	        }  
		}); 
	}
	
	/**
	 * 获取屏幕密度
	 */
	@SuppressWarnings("deprecation")
	private float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
