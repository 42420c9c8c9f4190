/*
 * Mutable, serializable value object describing one purchase request: serial, product id and name,
 * current and original price, quantity, order info and a pay description. PayActivityBase.synPay
 * reads its product id and passes the whole object to Pay_Connection.synPay. equals and hashCode
 * cover all eight fields, so two instances holding the same data compare equal. Changing any field
 * after storing an instance in a hash-based collection changes its hash.
 */
package com.platform.base;

import java.io.Serializable;

public class BuyInfo implements Serializable{

	
	private String serial;
	private String productId;
	private String productName;
	private double productPrice;
	/**
	 * Backing field for getProductOriginalPrice and setProductOriginalPrice; the accessors spell
	 * the name differently from this field.
	 */
	private double productOrginalPrice;
	private int count;
	private String orderInfo;
	private String payDescription;
	public String getSerial() {
		return serial;
	}
	public String getProductId() {
		return productId;
	}
	public String getProductName() {
		return productName;
	}
	public double getProductPrice() {
		return productPrice;
	}
	public double getProductOriginalPrice() {
		return productOrginalPrice;
	}
	public int getCount() {
		return count;
	}
	public String getOrderInfo() {
		return orderInfo;
	}
	public void setOrderInfo(String orderInfo) {
		this.orderInfo = orderInfo;
	}
	public String getPayDescription(){
		return this.payDescription;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}
	public void setProductOriginalPrice(double productOriginalPrice) {
		this.productOrginalPrice = productOriginalPrice;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setPayDescription(String payDescription){
		this.payDescription = payDescription;
	}
	/**
	 * Folds each field into a running value with multiplier 31, starting at 1, and counts null
	 * strings as 0. For example, count 2 gives 31*1+2 = 33, and a null orderInfo next gives
	 * 33*31+0 = 1023.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + count;
		result = prime * result
				+ ((orderInfo == null) ? 0 : orderInfo.hashCode());
		result = prime * result
				+ ((payDescription == null) ? 0 : payDescription.hashCode());
		result = prime * result
				+ ((productId == null) ? 0 : productId.hashCode());
		result = prime * result
				+ ((productName == null) ? 0 : productName.hashCode());
		long temp;
		// A double is hashed through its 64-bit pattern, with the high 32 bits XORed onto the low
		// 32 so both halves contribute.
		temp = Double.doubleToLongBits(productOrginalPrice);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(productPrice);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((serial == null) ? 0 : serial.hashCode());
		return result;
	}
	/**
	 * Equality requires exactly the same class, so a subclass instance never equals a BuyInfo.
	 * Strings are compared null-safely, and a null matches only another null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BuyInfo other = (BuyInfo) obj;
		if (count != other.count)
			return false;
		if (orderInfo == null) {
			if (other.orderInfo != null)
				return false;
		} else if (!orderInfo.equals(other.orderInfo))
			return false;
		if (payDescription == null) {
			if (other.payDescription != null)
				return false;
		} else if (!payDescription.equals(other.payDescription))
			return false;
		if (productId == null) {
			if (other.productId != null)
				return false;
		} else if (!productId.equals(other.productId))
			return false;
		if (productName == null) {
			if (other.productName != null)
				return false;
		} else if (!productName.equals(other.productName))
			return false;
		// Prices are compared by bit pattern rather than ==, so NaN equals NaN while 0.0 and -0.0
		// are unequal, consistent with hashCode.
		if (Double.doubleToLongBits(productOrginalPrice) != Double
				.doubleToLongBits(other.productOrginalPrice))
			return false;
		if (Double.doubleToLongBits(productPrice) != Double
				.doubleToLongBits(other.productPrice))
			return false;
		if (serial == null) {
			if (other.serial != null)
				return false;
		} else if (!serial.equals(other.serial))
			return false;
		return true;
	}
	/**
	 * Lists payDescription before orderInfo, the reverse of the field declaration order.
	 */
	@Override
	public String toString() {
		return "BuyInfo [serial=" + serial + ", productId=" + productId
				+ ", productName=" + productName + ", productPrice="
				+ productPrice + ", productOrginalPrice="
				+ productOrginalPrice + ", count=" + count
				+ ", payDescription=" + payDescription + ", orderInfo="
				+ orderInfo + "]";
	}
}
