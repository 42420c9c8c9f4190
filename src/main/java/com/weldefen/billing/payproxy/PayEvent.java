/*
 * Listener callbacks for payment outcomes, charge requests and balance updates, registered through
 * PayProxy.registerPayListener.
 */
package com.weldefen.billing.payproxy;

import com.weldefen.billing.GoldPackage;

public interface PayEvent {
	void paySuccessed(String orderInfo, String signature);

	void receiveCallBack();
	
	void payFailed(GoldPackage pack);
	
	void wantToChargeFrom(String productId, String productName);
	
	void balance(double balance);
}
