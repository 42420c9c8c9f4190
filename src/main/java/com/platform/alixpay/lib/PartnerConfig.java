/*
 * Merchant settings for Alipay: the partner ID and seller account used by getOrderInfo, the
 * merchant private key used by AlixPay.sign, the Alipay public key and the plugin package file
 * name.
 */
package com.platform.alixpay.lib;

public class PartnerConfig
{
	//合作者身份ID
	public static final String PARTNER = "PARTNER_ID_PLACEHOLDER";
	
	//卖家支付宝帐户 
	public static final String SELLER = "PARTNER_ID_PLACEHOLDER";

	//商户（RSA）私钥
	public static final String RSA_PRIVATE ="RSA_PRIVATE_KEY_PLACEHOLDER";

	//支付宝（RSA）公钥
	public static final String RSA_ALIPAY_PUBLIC =  "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAe4wkJKj2i2iIEeNm8EApvGGv7lzqMYkiL0m2OoXazY2W0RO1ErHjzHbukzp14laDvXUwQBUt3tEYJiOb30VQcTFvo6AUo5TyOvoOEXQrpXkBoeYazectsFAxZmp+mOFwWO3gPDx+DJzUNTCzDm/G+A+3QLS2S6M0LPALf0AsUwIDAQAB";
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
}
