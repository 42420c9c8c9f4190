/*
 * Contract for a billing proxy that registers pay, user and balance listeners and makes server
 * calls for packages, orders, invoices, transfers and charges. It also reads the balance, either
 * through a call that may throw or from a local value.
 */
package com.weldefen.billing.payproxy;

import com.weldefen.billing.GoldPackage;
import com.weldefen.billing.InvoiceItem;
import com.weldefen.billing.PayResult;
import com.weldefen.user.UserEvent;
import com.weldefen.utils.Period;
import com.weldefen.web.ServiceException;
import com.platform.base.BuyInfo;

import java.util.List;

public interface PayProxy {
	List<PayEvent> getPayListener();

	List<UserEvent> getUserListener();

	void registerPayListener(PayEvent listener);

	void unRegisterPayListener(PayEvent listener);

	void registerUserListener(UserEvent listener);

	void unRegisterUserListener(UserEvent listener);

	void registerGoldBalanceListener(GoldBalanceEvent listener);

	void unRegisterGoldBalanceListener(GoldBalanceEvent listener);

	List<GoldBalanceEvent> getGoldBalanceListener();

	/**
	 * Declares no ServiceException, so a failure has to come back inside the PayResult; transfer
	 * below follows the same rule.
	 */
	PayResult chargeFromGame(GoldPackage pack, String orderInfo, String signature);

	double getBalance() throws ServiceException;

	PayResult transfer(GoldPackage pack);

	/**
	 * Unlike getBalance, this cannot throw the checked ServiceException.
	 */
	double getBalanceFromLocal();

	void cancelOrder(String serial);

	BuyInfo requestOrder(GoldPackage pack) throws ServiceException;

	List<GoldPackage> getGoldPackage() throws ServiceException;

	List<InvoiceItem> getInvoiceList(Period period) throws ServiceException;
}
