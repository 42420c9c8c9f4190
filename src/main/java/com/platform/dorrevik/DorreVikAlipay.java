/*
 * Alipay-backed AlixPay client that logs in through a Dorrevik web dialog and builds Alipay order
 * strings on request. login() keeps the returned mid, which getOrderInfo later sends as the uif
 * user field. getOrderInfo signs a query string with MD5 over the merchant key and posts it to an
 * order feed. It then parses the reply with getParameters and returns the URL-decoded order info,
 * or null on any failure. Callers should therefore finish login before requesting an order.
 */
package com.platform.dorrevik;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dorrevik.error.DialogError;
import com.dorrevik.error.DorrevikError;
import com.dorrevik.net.DialogListener;
import com.dorrevik.net.Dorrevik;
import com.weldefen.mobile.plat.util.Util;
import com.weldefen.caizhu.NetConnect;
import com.platform.MetaData;
import com.platform.alixpay.lib.AlixPay;
import com.platform.base.BuyInfo;
import com.platform.base.Pay_Connection;
import com.platform.base.Pay_Events;
import com.platform.base.UserInfo;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DorreVikAlipay extends AlixPay
{
	private String TAG = "DorreVikAlipay";
	
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private static final String p_mid = "YOUR_MERCHANT_ID";
	private static final String gid = "1"; 
	private static final String sid = "1"; 
	private static final String utp = "0";
	private static final String merchantkey = "YOUR_MERCHANT_KEY"; 
	private static final String CHAR_SET = "UTF-8";
	
	/**
	 * Set only in login's onComplete; until then it is null, so URLEncoder.encode in getOrderInfo
	 * throws and the order request yields null.
	 */
	private String mid;
	
	Dorrevik dorrevik = new  Dorrevik("YOUR_APP_ID","YOUR_APP_KEY");
	
	/**
	 * Creating this listener registers it with Pay_Events in its constructor, so each
	 * DorreVikAlipay instance adds one more login and pay listener.
	 */
	DorreVikEventsListener listener = new DorreVikEventsListener();
	
	public DorreVikAlipay(Activity activity) 
	{	
		super(activity);
	}
	
	@Override
	public void login()
	{
		Log.d("DorreVikAlipay","login");
		
		// Results are reported through the static Pay_Events hooks; a cancel is only logged and
		// fires neither success nor failure.
		dorrevik.dialog(mainActivity, "/open/login.html", MetaData.CATEGORY, new DialogListener() {
			@Override
			public void onCannel() {
				Log.d("DorreVik","onCannel");
			};
			@Override
			public void onComplete(Bundle values) { 
				Log.d("DorreVik","onComplete in login"+values.toString());
				mid = values.getString("mid");
				Log.d("DorreVik","onComplete in login mid:"+mid);
				String nickname = Util.getValueFromSharedPreferencesSave("dj_prefix_username", Pay_Connection.mainActivity);
				Log.d("DorreVik","onComplete in login nickname:"+nickname);
				UserInfo userinfo = new UserInfo();
				userinfo.uid = mid;
				userinfo.nickName = nickname;
				Log.d("DorreVik","onComplete in login userinfo:"+userinfo);
				Pay_Events.onLoginSuccess(userinfo);
			}
			@Override
			public void onDorrevikError(DorrevikError e) { 
				Log.d("DorreVik","onDorrevikError: " + e.getMErrorMessage()); 
				Pay_Events.onLoginFail();
			}
			@Override
			public void onError(DialogError e) {  
				Log.d("DorreVik","onError: " + e.getMFailingUrl());
				Pay_Events.onLoginFail();
			}
		});
	}
	
	@Override
	public void synPay(BuyInfo buyinfo_)
	{
	}	
	
	@Override
	public String getOrderInfo(BuyInfo buyinfo_)
	{
		String alipay_order_info = null;
		
		try 
		{
			// If getProductPrice returns a fraction, the (int) cast truncates it, so 9.99 is sent
			// as amount=9.
			int amount = (int)buyinfo_.getProductPrice();
			String postUrl = "http://189hi.cn/189pay2/alipayjava_feed.do";
			String uif = mid;
			String eif = buyinfo_.getSerial();
			String uip = NetConnect.getLocalIpAddress();
			String timestamp = dateFormat.format(new Date());//时间戳格式：yyyyMMddHHmmss
			
			// The string that gets signed uses the raw uif and ends with merchantkey, so the key
			// feeds the digest but is never posted.
			StringBuilder sb = new StringBuilder();
			sb.append("mid=").append(p_mid).append("&gid=").append(gid);
			sb.append("&sid=").append(sid).append("&uif=").append(uif);
			sb.append("&utp=").append(utp).append("&uip=").append(uip);
			sb.append("&eif=").append(eif).append("&amount=").append(amount);
			sb.append("&timestamp=").append(timestamp).append("&merchantkey=").append(merchantkey);
			
			String verstr = MessageDigestUtil.getMD5(sb.toString()).toLowerCase();
			
			// The posted string has the same fields in the same order, but URL-encodes uif and
			// replaces merchantkey with the lowercase digest. subject and body come after the
			// digest and are not covered by it.
			StringBuilder sb1 = new StringBuilder();
			sb1.append("mid=").append(p_mid).append("&gid=").append(gid);
			sb1.append("&sid=").append(sid).append("&uif=").append(URLEncoder.encode(uif, CHAR_SET));
			sb1.append("&utp=").append(utp).append("&uip=").append(uip);
			sb1.append("&eif=").append(eif).append("&amount=").append(amount);
			sb1.append("&timestamp=").append(timestamp).append("&verstring=").append(verstr);
			sb1.append("&subject=").append(URLEncoder.encode(buyinfo_.getProductName(), CHAR_SET));
			sb1.append("&body=").append(URLEncoder.encode(buyinfo_.getPayDescription(), CHAR_SET));
			String postData = sb1.toString();
			NetworkManager networkManager = new NetworkManager(mainActivity);
			
			Map<String, String> resMap = getParameters(networkManager.postData(postData, postUrl));
			String resCode = resMap.get("result");
			String msg = resMap.get("msg");
			// Only result "1" yields an order string; any other code, including a missing one,
			// leaves the return value null and msg is ignored.
			if("1".equals(resCode))
			{
				alipay_order_info = URLDecoder.decode(resMap.get("info"), "UTF-8");
			}
		} catch (Exception e) {
			// Every failure, whether encoding, network or decoding, is swallowed here, so callers
			// see only a null return.
			e.printStackTrace();
		}
		return alipay_order_info;
	}
	
	/**
	 * Splits on '&' and then '='. Only pairs with exactly two parts are kept: "a=" and "a=b=c" are
	 * dropped, and a repeated key keeps its last value. Values are not URL-decoded, and null or
	 * empty input gives an empty map.
	 */
	public static Map<String, String> getParameters(String queryStr) {  
		  
			Map<String, String> resMap = new HashMap<String, String>();  
		  
			if (queryStr != null && queryStr.length() != 0) {  
		  
				String[] pairs = queryStr.trim().split("&");  
		  
				for (String s : pairs) {  
					String[] keyValue = s.split("=");  
					if (keyValue.length == 2) {  
						resMap.put(keyValue[0], keyValue[1]);  
					}  
				}  
			}  
			return resMap;  
	 }  
}
