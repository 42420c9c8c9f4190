/*
 * Package-private holder for four trade fields, each defaulting to an empty string.
 */
package com.platform.alipay.lib;

public class ProductDetail {
	String trade_no = "";
	String subject = "";
	String body = "";
	String price = "";
}
