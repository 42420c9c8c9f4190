/*
 * Shows a confirmation screen for the GoldPackage passed in the "pack" intent extra, and lets the
 * user either pay for it from an account balance or start a charge. onCreate sets the layout and
 * calls initData, which fetches the balance on a worker thread and posts it to loadDataHandler.
 * That handler fills in the gem count, the cost and the bonus rows, and shows the confirm button
 * only when the balance covers the cost. Confirming runs the pay proxy's transfer on another
 * thread, and mHandler then opens PayResultActivity with the result. Both handlers share the
 * single mProgress dialog with closeProgress.
 */
package com.weldefen.view.billing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldefen.android.ActivityBase;
import com.weldefen.billing.GoldPackage;
import com.weldefen.billing.PayResult;
import com.weldefen.utils.WeldeFenContext;
import com.weldefen.web.ServiceException;
import com.platform.MetaData;
import com.platform.RUtils;
import com.platform.base.BuyInfo;
import com.platform.base.Pay_Connection;
import com.platform.base.Pay_Factory;

import java.net.URLDecoder;

public class OrderConfirmActivity extends ActivityBase {

	private static final String TAG = "OrderConfirmActivity";
	/**
	 * Package being confirmed, read from the "pack" extra in onCreate and passed on to the pay
	 * proxy and to PayResultActivity.
	 */
	GoldPackage pack;
	Button btnReturn;
	TextView tvGem;
	LinearLayout llBouns_gem;
	TextView tvBouns_gem;
	LinearLayout llBouns_gold;
	TextView tvBouns_gold;
	LinearLayout llBouns_pet;
	TextView tvBouns_pet;
	LinearLayout llBouns_energy;
	TextView tvBouns_energy;
	LinearLayout llBouns_friendpoind;
	TextView tvBouns_friendpiond;
	TextView tvCost;
	TextView tvBalance;
	Button btnConfirm;
	LinearLayout llBalance;
	Button btnWantCharge;
	/**
	 * The one progress dialog for this screen; each new dialog is created only after closeProgress
	 * has dismissed the previous one, so an old dialog is not left showing.
	 */
	private ProgressDialog mProgress = null;
	/**
	 * Receives the transfer outcome from the confirm thread. It is created on the UI thread, so it
	 * runs there and may touch views and start activities. A what of 0 means the call threw; a
	 * what of 1 carries a PayResult.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				closeProgress();
				switch (msg.what) {
				case 0:
					Toast.makeText(getApplicationContext(),
							RUtils.getStringId("network_error"),
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					PayResult result = (PayResult) msg.obj;
					// Hands the result and the same package to PayResultActivity, then finishes so
					// that Back does not return to the order just paid.
					Intent intent = new Intent(OrderConfirmActivity.this,
							PayResultActivity.class);
					intent.putExtra("result", result);
					intent.putExtra("pack", pack);
					startActivity(intent);
					finish();
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Receives the balance from initData's thread and fills the whole screen once the balance
	 * arrives; until then only the layout defaults are shown.
	 */
	private Handler loadDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				closeProgress();
				switch (msg.what) {
				case 0:
					Toast.makeText(getApplicationContext(),
							RUtils.getStringId("network_error"),
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					double balance = (Double) msg.obj;

					tvGem.setText("\t" + String.valueOf(pack.getGolds()));
					// For the gfan source the cost is shown divided by ten, so a cost of 60
					// displays as 6.0; other sources show the raw value.
					if(MetaData.Source.equalsIgnoreCase("mobile_android_gfan")) {
						// gfan
						tvCost.setText("\t" + getSymbol() + 	String.valueOf(pack.getCost() / 10.0));
					} else {
						tvCost.setText("\t" + getSymbol()
							+ String.valueOf(pack.getCost()));
					}
					
					// Every bonus row is hidden first, so only the rows chosen below become
					// visible.
					llBouns_gem.setVisibility(View.GONE);
					llBouns_gold.setVisibility(View.GONE);
					llBouns_pet.setVisibility(View.GONE);
					llBouns_energy.setVisibility(View.GONE);
					llBouns_friendpoind.setVisibility(View.GONE);

					// A first charge shows only the doubled-gem line, which repeats the gem count.
					// Event bonuses are checked only for type 2 packages with an active event, and
					// each bonus row appears only when its value is above zero.
					if (pack.isFrist()) {
						llBouns_gem.setVisibility(View.VISIBLE);
						tvBouns_gem.setText("\t"
								+ String.valueOf(pack.getGolds()) + " (首充双倍)");
					} else if (pack.getType() == 2
							&& pack.getEvent().hasEvent()) {
						if (pack.getBonus() > 0) {
							llBouns_gem.setVisibility(View.VISIBLE);
							tvBouns_gem.setText("\t"
									+ String.valueOf(pack.getBonus()));
						} else {
							llBouns_gem.setVisibility(View.GONE);
						}
						if (pack.getGameGold() > 0) {
							llBouns_gold.setVisibility(View.VISIBLE);
							tvBouns_gold.setText("\t"
									+ getFormated(pack.getGameGold()));
						} else {
							llBouns_gold.setVisibility(View.GONE);
						}
						if (pack.getEnergy() > 0) {
							llBouns_energy.setVisibility(View.VISIBLE);
							tvBouns_energy.setText("补满"
									+ String.valueOf(pack.getEnergy()) + "次");
						} else {
							tvBouns_energy.setVisibility(View.GONE);
						}
						if (pack.getFriendPoint() > 0) {
							llBouns_friendpoind.setVisibility(View.VISIBLE);
							tvBouns_friendpiond.setText("\t"
									+ String.valueOf(pack.getFriendPoint()));
						} else {
							llBouns_friendpoind.setVisibility(View.GONE);
						}
						if (pack.getPetId() > 0) {
							llBouns_pet.setVisibility(View.VISIBLE);
							// The pet name is URL-decoded before display.
							tvBouns_pet.setText("\t"
									+ URLDecoder.decode(pack.getPetName()));
						} else {
							llBouns_pet.setVisibility(View.GONE);
						}
					}

					// A balance below the cost hides the confirm button; for example, a balance of
					// 5.0 against a cost of 6 hides it, while equal values keep it shown. The
					// balance text is skipped for the 91 and gfan sources, whose balance row
					// initView hides.
					if (balance < pack.getCost()) {
						btnConfirm.setVisibility(View.GONE);
						if(!(MetaData.Source.equalsIgnoreCase("mobile_android_91") 
								|| MetaData.Source.equalsIgnoreCase("mobile_android_gfan")))
								tvBalance
								.setText("\t"
										+ String.valueOf(balance)
												+ " ("
												+ getResources().getText(
														RUtils.getStringId("hl_billing_too_low"))
														+ ")");
					} else {
						btnConfirm.setVisibility(View.VISIBLE);
						if(!(MetaData.Source.equalsIgnoreCase("mobile_android_91") 
								|| MetaData.Source.equalsIgnoreCase("mobile_android_gfan")))
							tvBalance.setText("\t" + String.valueOf(balance));
					}
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(RUtils.getLayoutId("hl_pay_confirm"));

		// The package must arrive as a Serializable GoldPackage extra named "pack".
		this.pack = ((GoldPackage) super.getIntent().getSerializableExtra(
				"pack"));

		initData(pack);
	}

	@Override
	public void initView() {
		btnReturn = (Button) findViewById(RUtils
				.getViewId("nd3_title_bar_button_left"));
		tvGem = (TextView) findViewById(RUtils.getViewId("hl_billing_gem"));
		tvBouns_gem = (TextView) findViewById(RUtils
				.getViewId("hl_billing_bouns_gem"));
		tvBouns_gold = (TextView) findViewById(RUtils
				.getViewId("hl_billing_bouns_gold"));
		tvBouns_pet = (TextView) findViewById(RUtils
				.getViewId("hl_billing_bouns_pet"));
		tvBouns_energy = (TextView) findViewById(RUtils
				.getViewId("hl_billing_bouns_energy"));
		tvBouns_friendpiond = (TextView) findViewById(RUtils
				.getViewId("hl_billing_bouns_friendpoind"));
		tvCost = (TextView) findViewById(RUtils.getViewId("hl_billing_cost"));
		tvBalance = (TextView) findViewById(RUtils
				.getViewId("hl_billing_balance"));
		btnConfirm = (Button) findViewById(RUtils
				.getViewId("hl_billing_confirm_pay"));
		btnWantCharge = (Button) findViewById(RUtils
				.getViewId("hl_billing_wanttopay"));
		llBouns_gem = (LinearLayout) findViewById(RUtils
				.getViewId("hl_billing_bouns_gem_layout"));
		llBouns_gold = (LinearLayout) findViewById(RUtils
				.getViewId("hl_billing_bouns_gold_layout"));
		llBouns_pet = (LinearLayout) findViewById(RUtils
				.getViewId("hl_billing_bouns_pet_layout"));
		llBouns_energy = (LinearLayout) findViewById(RUtils
				.getViewId("hl_billing_bouns_energy_layout"));
		llBouns_friendpoind = (LinearLayout) findViewById(RUtils
				.getViewId("hl_billing_bouns_friendpoint_layout"));
		llBalance = (LinearLayout) findViewById(RUtils
				.getViewId("hl_billing_balance_layout"));
		
		// these sources show no balance
		if(MetaData.Source.equalsIgnoreCase("mobile_android_91") 
				|| MetaData.Source.equalsIgnoreCase("mobile_android_gfan"))
			llBalance.setVisibility(View.GONE);
		
	}

	/**
	 * Dismisses the current dialog and forgets it. It does nothing when no dialog is shown, and
	 * errors from dismiss are logged rather than thrown.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initEvent() {
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any earlier dialog is dismissed before the paying dialog replaces it.
				closeProgress();
				mProgress = ActivityBase.showProgress(OrderConfirmActivity.this, "", getResources().getText(
						RUtils.getStringId("hl_billing_paying_now")), false, true);
				// The transfer runs on a worker thread and reports back only through mHandler,
				// because views may be changed only on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							PayResult result = WeldeFenContext.instance()
									.getPayProxy()
									.transfer(pack);

							Message msg = new Message();
							msg.what = 1;
							msg.obj = result;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 0;
							msg.obj = e.toString();
							mHandler.sendMessage(msg);
						}
					}
				}).start();
			}
		});
		
		btnWantCharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Requests an order for the package, closes this screen, then hands the order
					// to the payment connection's synPay. A ServiceException stops before finish,
					// so the screen stays open and shows a network error toast.
					BuyInfo info = WeldeFenContext.instance()
							.getPayProxy()
							.requestOrder(pack);
					finish();
					Pay_Connection conn = Pay_Factory.getConnection();
					conn.synPay(info);
				} catch (ServiceException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							RUtils.getStringId("network_error"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	public void initData(GoldPackage pack) {
		closeProgress();
		// The dialog is dismissed by loadDataHandler once the balance fetch succeeds or fails.
		mProgress = showProgress(this, "", "Loading...", false, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Double balance = WeldeFenContext.instance().getPayProxy()
							.getBalance();
					Message msg = new Message();
					msg.what = 1;
					msg.obj = balance;
					loadDataHandler.sendMessage(msg);
				} catch (ServiceException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 0;
					msg.obj = e.toString();
					loadDataHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void release() {

	}

}
