package com.platform.alixpay.lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/**
 * Pays through the Alipay secure-pay service: binds it, calls its Pay with the order on a worker thread,
 * sends the result text to the caller's handler as message `what`, then unbinds. One payment at a time.
 */
public class MobileSecurePayer {
	static boolean mPaying = false;

	public boolean pay(final String orderInfo, final Handler callback, final int what, final Activity activity) {
		if (mPaying) return false;
		Intent intent = new Intent(IAlixPay.class.getName());
		ResolveInfo ri = activity.getPackageManager().resolveService(intent, 0);
		if (ri == null) return false;
		intent.setClassName(ri.serviceInfo.packageName, ri.serviceInfo.name);
		ServiceConnection conn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, final IBinder service) {
				final ServiceConnection self = this;
				new Thread() {
					public void run() {
						String result;
						try {
							result = IAlixPay.Stub.asInterface(service).Pay(orderInfo);
						} catch (Exception e) {
							e.printStackTrace();
							result = e.toString();
						}
						try {
							activity.unbindService(self);
						} catch (Exception e) {
							e.printStackTrace();
						}
						mPaying = false;
						callback.sendMessage(callback.obtainMessage(what, result));
					}
				}.start();
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		};
		mPaying = activity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		return mPaying;
	}
}
