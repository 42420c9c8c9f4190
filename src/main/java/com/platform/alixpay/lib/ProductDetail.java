/*
 * Plain holder of four package-private string fields, each starting empty.
 */
package com.platform.alixpay.lib;

public class ProductDetail {
	String trade_no = "";
	String subject = "";
	String body = "";
	String price = "";
}
