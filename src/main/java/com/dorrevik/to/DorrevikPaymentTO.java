package com.dorrevik.to;

/**
 * 支付信息
 *
 */
public class DorrevikPaymentTO {

    /**
     * 支付平台分配给提交方的游戏id，由4到8位数字组成
     */
    public String gid;

    /**
     * 米大师后台识别的游戏ID
     */
    public String mid;
    /*
	 * 服务器区ID，由提交方业务定义
	 */
    public String sid;
    /**
     * 业务订单号
     */
    public String uif;
    /**
     * 官方订单号
     */
    public String eif;
    /**
     * 购买物品的数量
     */
    public String utp;
    /**
     * 支付成功时，后台返回提交方的URL
     */
    public String bakurl;

    /**
     * 订单的时间，格式yyyyMMddHHmmss，位数14位。
     */
    public String timestamp;
}
