// Stand-in for the 91 platform SDK's NdBuyInfo: one order handed to the pay screen.
package com.nd.commplatform.entry;

public class NdBuyInfo {
	private String serial, productName, productId, payDescription;
	private double productPrice, productOrginalPrice;
	private int count;

	public void setSerial(String s) { serial = s; }
	public String getSerial() { return serial; }
	public void setProductName(String s) { productName = s; }
	public String getProductName() { return productName; }
	public void setProductId(String s) { productId = s; }
	public void setProductPrice(double p) { productPrice = p; }
	public double getProductPrice() { return productPrice; }
	public void setProductOrginalPrice(double p) { productOrginalPrice = p; }
	public void setPayDescription(String s) { payDescription = s; }
	public void setCount(int c) { count = c; }
	public int getCount() { return count; }
}
