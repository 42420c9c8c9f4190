/*
 * Start screen of the billing sample: onCreate prepares resource lookup, metadata and the shared
 * context, then shows the main layout. initEvent registers a gold-balance listener on the shared
 * pay proxy and wires a button that opens the package screen and closes this one. The same
 * listener instance is removed again in onDestroy through release.
 */
package com.weldefen;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.weldefen.android.ActivityBase;
import com.weldefen.billing.payproxy.GoldBalanceEvent;
import com.weldefen.utils.WeldeFenContext;
import com.weldefen.view.billing.PackageActivity;
import com.platform.MetaData;
import com.platform.RUtils;

public class WeldeFenActivity extends ActivityBase {

	private static final String TAG = "WeldeFenActivity";

	private Button btnViewBilling;
	private Button btnTest;
	private GoldBalanceEvent balanceListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// RUtils is initialised with the app's R class name before setContentView, which looks the
		// layout up through it.
		RUtils.init(getApplication().getPackageName() + ".R");
		MetaData.init(this);

		WeldeFenContext.instance().init(this.getApplicationContext());

		setContentView(RUtils.getLayoutId("hl_plat_main"));
	}

	@Override
	public void initView() {
		btnViewBilling = (Button) findViewById(RUtils.getViewId("hl_billing_item"));
		btnTest = (Button) findViewById(RUtils.getViewId("hl_billing_pay"));
	}

	@Override
	public void initEvent() {
		WeldeFenContext.instance().getPayProxy()
				.registerGoldBalanceListener(balanceListener = new GoldBalanceEvent() {
					@Override
					public void balance(final double balance) {
						// The balance is logged from the UI thread, whatever thread the proxy
						// calls back on.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, "balance = " + balance);
							}
						});
					}
				});

		btnViewBilling.setOnClickListener(new ViewBillingClickListener());
		btnTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	class ViewBillingClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			show(WeldeFenActivity.this, PackageActivity.class);
			// Finishing here takes this screen off the back stack, so Back from the package screen
			// does not return to it.
			WeldeFenActivity.this.finish();
		}
	}

	/** The balance listener goes with this screen, so the shared pay proxy does not keep it. */
	@Override
	public void release() {
		WeldeFenContext.instance().getPayProxy().unRegisterGoldBalanceListener(balanceListener);
	}

	@Override
	protected void onDestroy() {
		// Unregistering happens before super.onDestroy, while the shared context is still reached
		// the same way.
		release();
		super.onDestroy();
	}

}
