/*
 * Shows the billing invoices for a chosen period and reloads them when one of three radio buttons
 * is tapped. initData() opens a progress dialog and fetches the list from the pay proxy on a new
 * thread, then posts a Message to mHandler. The handler closes the dialog and either shows a
 * network-error toast or installs a fresh adapter. The period field is written by the click
 * listeners and read by the worker thread.
 */
package com.weldefen.view.billing;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.weldefen.android.ActivityBase;
import com.weldefen.billing.InvoiceItem;
import com.weldefen.utils.WeldeFenContext;
import com.weldefen.utils.Period;
import com.platform.RUtils;

import java.util.List;

public class InvoiceActivity extends ActivityBase {
	Button btnReturn;
	private ListView lvInvoiceList;
	private InvoiceListAdapter adapter;
	private RadioButton rbDay;
	private RadioButton rbWeek;
	private RadioButton rbAll;
	private Period period;

	private ProgressDialog mProgress = null;
	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity; what 0
	 * means the fetch failed and 1 carries the invoice list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// The dialog is closed first, on both success and failure.
				closeProgress();
				switch (msg.what) {
				case 0:
					Toast.makeText(getApplicationContext(),
							RUtils.getStringId("network_error"),
							Toast.LENGTH_SHORT).show();
					break;
				case 1: {
					@SuppressWarnings("unchecked")
					List<InvoiceItem> list = (List<InvoiceItem>) msg.obj;
					// Calls the overload that takes a list, not the one that starts another fetch.
					initData(list);
					break;
				}
				default:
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

		setContentView(RUtils.getLayoutId("hl_pay_invoice"));
	}

	@Override
	public void initView() {
		btnReturn = (Button) findViewById(RUtils
				.getViewId("nd3_title_bar_button_left"));
		lvInvoiceList = (ListView) findViewById(RUtils.getViewId("hl_invoice_list"));

		lvInvoiceList.setDivider(null);

		rbDay = (RadioButton) findViewById(RUtils
				.getViewId("hi_pay_type_today_btn"));
		rbWeek = (RadioButton) findViewById(RUtils
				.getViewId("hi_pay_type_week_btn"));
		rbAll = (RadioButton) findViewById(RUtils
				.getViewId("hi_pay_type_all_btn"));

	}

	@Override
	public void initEvent() {
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rbDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				period = Period.DAY;
				initData();
			}
		});

		rbWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				period = Period.WEEK;
				initData();
			}
		});

		rbAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button for all entries requests Period.MONTH.
				period = Period.MONTH;
				initData();
			}
		});
	}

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
	public void release() {

	}

	/**
	 * Builds a new adapter on every load, so the previous list is replaced rather than merged.
	 */
	public void initData(List<InvoiceItem> list) {
		adapter = new InvoiceListAdapter(this, list);
		lvInvoiceList.setAdapter(adapter);
	}

	@Override
	public void initData() {
		// Dismisses a dialog left from an earlier request; that request's thread keeps running and
		// may still post its own result.
		closeProgress();
		// With no button tapped yet, the first load uses WEEK.
		if (period == null) {
			period = Period.WEEK;
		}
		mProgress = showProgress(this, "", "Loading...", false, true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// period is read when the thread runs, so a tap in between changes which
					// period is fetched.
					List<InvoiceItem> list = WeldeFenContext.instance()
							.getPayProxy().getInvoiceList(period);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();

					// The error text in obj is not used by the handler, which shows only the fixed
					// network_error string.
					Message msg = new Message();
					msg.what = 0;
					msg.obj = e.toString();
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

}
