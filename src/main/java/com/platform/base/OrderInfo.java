/*
 * Holds the order number and serial number pair handed to payment success and cancel listeners.
 * The no-argument constructor starts both as empty strings, while the two-argument one stores
 * whatever it is given, null included. The fields are public, so the setters are not the only way
 * to change them.
 */
package com.platform.base;

public class OrderInfo {

	public OrderInfo(){
		super();
		orderNo = "";
		serialNo = "";
	}
	public String orderNo;
	public String serialNo;
	
	public OrderInfo(String orderNo,String serialNo)
	{
		super();
		this.orderNo = orderNo;
		this.serialNo = serialNo;
	}
	
	public String getOrderNo() {
		return orderNo;
	}
	public String getSerialNo() {
		return serialNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	@Override
	public String toString() {
		return "OrderInfo [orderNo=" + orderNo + ", serialNo="
				+ serialNo + "]";
	}
}
