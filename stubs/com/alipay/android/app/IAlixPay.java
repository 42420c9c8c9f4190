// Stand-in for the Alipay secure-pay service interface IAlixPay (AIDL style, in-process binder only):
// Pay(orderInfo) answers the result string; the callback lets the service reach the caller.
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {
	String Pay(String orderInfo) throws RemoteException;
	void registerCallback(IRemoteServiceCallback cb) throws RemoteException;
	void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException;

	abstract class Stub extends Binder implements IAlixPay {
		static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAlixPay asInterface(IBinder b) {
			return b == null ? null : (IAlixPay) b.queryLocalInterface(DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
