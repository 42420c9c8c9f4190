/*
 * Holds a trade number, subject, body and price as strings, each starting empty.
 */
package com.platform.dorrevik;

public class ProductDetail {
    String trade_no = "";
    String subject = "";
    String body = "";
    String price = "";
}
