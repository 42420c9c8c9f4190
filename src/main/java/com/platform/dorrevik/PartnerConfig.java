/*
 * Static Alipay partner settings: partner and seller account ids, the merchant RSA private key,
 * the Alipay RSA public key, and the file name of the secure-pay plugin APK.
 */
package com.platform.dorrevik;

public class PartnerConfig {
    //合作身份者id
    public static final String PARTNER = "YOUR_PARTNER_ID";
    //收款支付宝账号
    public static final String SELLER = "YOUR_SELLER_ID";
    //商户（RSA）私钥
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
    //支付宝（RSA）公钥
    public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAe4wkJKj2i2iIEeNm8EApvGGv7lzqMYkiL0m2OoXazY2W0RO1ErHjzHbukzp14laDvXUwQBUt3tEYJiOb30VQcTFvo6AUo5TyOvoOEXQrpXkBoeYazectsFAxZmp+mOFwWO3gPDx+DJzUNTCzDm/G+A+3QLS2S6M0LPALf0AsUwIDAQAB";
    
    public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";

}
