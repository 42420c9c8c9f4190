/*
 * Lists purchasable GoldPackages and reacts to payment callbacks. onCreate sets the layout and
 * stores this activity in WeldeFenContext.payActvity. It then calls initData, which fetches the
 * package list on a worker thread using the screen name and access token from the intent, and
 * registers a PayEvent listener on the pay proxy. mHandler receives the list on the UI thread and
 * binds it to the ListView through PackageListAdapter. A paySuccessed callback opens
 * PayResultActivity with a success result, and activity results are forwarded to the payment
 * connection.
 */
package com.weldefen.view.billing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.weldefen.android.ActivityBase;
import com.weldefen.billing.GoldPackage;
import com.weldefen.billing.PayResult;
import com.weldefen.billing.payproxy.PayEvent;
import com.weldefen.utils.WeldeFenContext;
import com.platform.RUtils;
import com.platform.base.Pay_Connection;

import java.util.List;

public class PackageActivity extends ActivityBase {
	private static final String TAG = "PackageActivity";
	private Button btnReturn;
	private Button btnChargeLog;
	private ListView lvPackage;

	private PackageListAdapter adapter;
	private ProgressDialog mProgress = null;
	/**
	 * Receives the outcome from initData's thread: a what of 1 carries the package list and a what
	 * of 0 shows a network error toast. In both cases the loading dialog is dismissed first.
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
					@SuppressWarnings("unchecked")
					List<GoldPackage> list = (List<GoldPackage>) msg.obj;
					initData(list);
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Handles replies from synPay's thread; it logs msg.obj and shows a toast only when what is 0.
	 */
	private Handler syncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String)msg.obj;
				Log.e(TAG, strRet);
				switch (msg.what) {
				case 0:
					Toast.makeText(getApplicationContext(),
							RUtils.getStringId("network_error"),
							Toast.LENGTH_SHORT).show();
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
		
		// The activity is stored in the shared context before the layout is loaded, so the field
		// is set even when loading fails and the activity finishes.
		WeldeFenContext.instance().payActvity = this;
				
		// If the layout lookup fails, the activity finishes and returns before any data load or
		// listener registration.
		try {
			setContentView(RUtils.getLayoutId("hl_pay_packages"));
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
			return;
		}
		String screenName = super.getIntent().getStringExtra("screenName");
		String passwd = super.getIntent().getStringExtra("passwd");
		String accessToken = super.getIntent().getStringExtra("accessToken");
		
		initData(screenName, passwd, accessToken);
		// clearPayListener runs before registerPayListener, so the listener below is added to a
		// proxy whose listeners were just cleared.
		WeldeFenContext.instance().getPayProxy().clearPayListener();
		WeldeFenContext.instance().getPayProxy().registerPayListener(new PayEvent() {
			
			@Override
			public void wantToChargeFrom(final String orderNO, String number) {
				// runOnUiThread posts each callback's work to the UI thread whatever thread makes
				// the call; of these callbacks, only paySuccessed's runnable has a body.
				PackageActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});
			}
			
			@Override
			public void receiveCallBack() {}
			
			@Override
			public void payFailed(GoldPackage pack) {
				PackageActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						
					}
				});
			}
			
			@Override
			public void paySuccessed(String orderNO, String number) {
				PackageActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// An error code of 0 marks success. The result and the proxy's current
						// package are sent under the same "result" and "pack" keys that
						// OrderConfirmActivity uses, and finishing removes the list from the back
						// stack.
						PayResult result = new PayResult();
						result.setErrorCode(0);
						
						Intent intent = new Intent(
								PackageActivity.this,
								PayResultActivity.class);
						intent.putExtra("result", result);
						intent.putExtra("pack", WeldeFenContext.instance().getPayProxy().getPack());
						startActivity(intent);
						PackageActivity.this.finish();
					}
				});
			}
			
			@Override
			public void balance(double balance) {
				PackageActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						
					}
				});	
			}
		});
	}

	@Override
	public void initView() {
		btnReturn = (Button) findViewById(RUtils
				.getViewId("hl_return"));
		btnChargeLog = (Button) findViewById(RUtils
				.getViewId("hl_chargelog_btn"));
		lvPackage = (ListView) findViewById(RUtils
				.getViewId("hl_package_list"));
		// A null divider removes the lines between package rows.
		lvPackage.setDivider(null);
		
	}

	@Override
	public void initEvent() {
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		btnChargeLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Opens the charge history screen through ActivityBase.show.
				show(PackageActivity.this, InvoiceActivity.class);
			}
		});
	}

	/**
	 * Dismisses the loading dialog and clears the field; dismiss errors are logged rather than
	 * thrown.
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

	private void synPay(String orderNO, String number) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<GoldPackage> list = WeldeFenContext
							.instance().getPayProxy().getGoldPackage();
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					syncHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 0;
					msg.obj = e.toString();
					syncHandler.sendMessage(msg);
				}
			}
		}).start() ;
         
	}
	
	/**
	 * Builds a new adapter for each list delivered, replacing any previous one on the ListView.
	 */
	public void initData(List<GoldPackage> list) {
		adapter = new PackageListAdapter(this, list);
		lvPackage.setAdapter(adapter);
	}

	public void initData(final String screenName, final String passwd, final String accessToken) {
		closeProgress();
		// Any old dialog is closed first, so only the loading dialog remains; mHandler dismisses
		// it whether the fetch succeeds or fails.
		mProgress = showProgress(this, "", "Loading...", false, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the screen name and the access token are sent to the proxy for the
					// package list.
					List<GoldPackage> list = WeldeFenContext.instance().getPayProxy()
							.getGoldPackage(screenName, accessToken);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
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

	@Override
	public void release() {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// hand the result over to the payment connection
		Pay_Connection.Instance.onResult(requestCode, resultCode, data);
		
	}
	
	/**
	 * These lifecycle overrides only call through to the superclass and log the stage under TAG.
	 */
	@Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, " void onDestroy()");
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, " void onStart()");
    }
   
    @Override
    public void onRestart() {
    	super.onRestart();      
        Log.d(TAG, " void onRestart()");
    }
    
    @Override
    public void onResume() {
        super.onResume(); 
        Log.d(TAG, " void onResume()");
       
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, " void onPause()");
    }
    
    
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, " void onStop()");   
    }
}
