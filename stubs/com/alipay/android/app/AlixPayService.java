// Stand-in for the Alipay secure-pay service: bound with new Intent(IAlixPay.class.getName()).
// Pay() answers as when the person cancels (resultStatus 6001); a test may set `paid` to true, then
// it answers 9000 with the signed order it was given as the result.
package com.alipay.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AlixPayService extends Service {
	public static boolean paid;

	private final IAlixPay.Stub binder = new IAlixPay.Stub() {
		public String Pay(String orderInfo) {
			return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
					: "resultStatus={6001};memo={操作已经取消。};result={}";
		}

		public void registerCallback(IRemoteServiceCallback cb) {}

		public void unregisterCallback(IRemoteServiceCallback cb) {}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
