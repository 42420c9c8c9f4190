// Stand-in for the Gfan SDK's PaymentInfo: what the payment screen is asked to charge (fields public for tests).
package com.gfan.sdk.payment;

import java.io.Serializable;

public class PaymentInfo implements Serializable {
	public String payname, orderID, paydesc;
	public int money;

	public void setPayname(String s) { payname = s; }
	public void setOrderID(String s) { orderID = s; }
	public void setMoney(int m) { money = m; }
	public void setPaydesc(String s) { paydesc = s; }
}
