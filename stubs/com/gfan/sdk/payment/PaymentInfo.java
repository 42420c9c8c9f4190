// Stand-in for the Gfan SDK's PaymentInfo: what the payment screen is asked to charge.
package com.gfan.sdk.payment;

import java.io.Serializable;

public class PaymentInfo implements Serializable {
	private String payname, orderID, paydesc;
	private int money;

	public void setPayname(String s) { payname = s; }
	public void setOrderID(String s) { orderID = s; }
	public String getOrderID() { return orderID; }
	public void setMoney(int m) { money = m; }
	public void setPaydesc(String s) { paydesc = s; }
}
