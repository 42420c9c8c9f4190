// Stand-in for the Alipay secure-pay callback interface: lets the service start a screen in the caller.
package com.alipay.android.app;

import android.os.Bundle;
import android.os.RemoteException;

public interface IRemoteServiceCallback {
	void startActivity(String packageName, String className, int callingPid, Bundle bundle) throws RemoteException;
}
