/*
 * Payment connection that logs the user in through a Dorrevik dialog and offers two payment paths.
 * synPay opens a Dorrevik web payment dialog, and synPayAlipay drives the Alipay secure-pay
 * service. Login stores mid, which both paths send as the uif user field, so login must come
 * first. The Alipay path fetches a signed order string with getOrderInfo and hands it to
 * MobileSecurePayer together with mHandler. mHandler then parses the result string, checks its
 * signature and either cancels the order or notifies the pay proxy listeners. A progress dialog
 * shown while paying is shared state, closed by closeProgress when the result arrives.
 */
package com.platform.dorrevik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dorrevik.error.DialogError;
import com.dorrevik.error.DorrevikError;
import com.dorrevik.net.DialogListener;
import com.dorrevik.net.Dorrevik;
import com.dorrevik.net.payment.DorrevikPayment;
import com.dorrevik.net.payment.PaymentListener;
import com.dorrevik.to.DorrevikPaymentTO;
import com.weldefen.mobile.plat.util.Util;
import com.weldefen.billing.payproxy.PayEvent;
import com.weldefen.caizhu.NetConnect;
import com.weldefen.mobile.plat.net.WeldeFenMobilePlat;
import com.weldefen.user.UserService;
import com.weldefen.utils.WeldeFenContext;
import com.platform.MetaData;
import com.platform.RUtils;
import com.platform.Utils;
import com.platform.alixpay.lib.BaseHelper;
import com.platform.alixpay.lib.MobileSecurePayHelper;
import com.platform.alixpay.lib.MobileSecurePayer;
import com.platform.alixpay.lib.ResultChecker;
import com.platform.base.BuyInfo;
import com.platform.base.OrderInfo;
import com.platform.base.Pay_Connection;
import com.platform.base.Pay_Events;
import com.platform.base.UserInfo;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DorreVikConnection extends Pay_Connection
{
	private String TAG = "DorreVikConnection";
	
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private static final String p_mid = "YOUR_MERCHANT_ID";
	private static final String gid = "1"; 
	private static final String sid = "1"; 
	private static final String utp = "0";
	private static final String merchantkey = "YOUR_MERCHANT_KEY"; 
	private static final String CHAR_SET = "UTF-8";
	
	/**
	 * Null until a successful login; synPay and getOrderInfo both read it as uif.
	 */
	private String mid;

	final Dorrevik dorrevik = new  Dorrevik("YOUR_APP_ID","YOUR_APP_KEY");
	final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	private WeldeFenMobilePlat plat = new WeldeFenMobilePlat();
	// 进度框
	ProgressDialog mProgress = null;
	/**
	 * Constructing it registers the listener with Pay_Events, and login also calls it directly.
	 */
	final DorreVikEventsListener listener= new DorreVikEventsListener();
	
	public DorreVikConnection(Activity activity) 
	{	
		super(activity);
	}
	
	@Override
	public void login()
	{		
		// Unlike DorreVikAlipay, success and failure go straight to the local listener, and the
		// uid is also stored in UserService. A cancel triggers nothing.
		dorrevik.dialog(mainActivity, "/open/login.html", MetaData.CATEGORY, new DialogListener() {
			@Override
			public void onCannel() {
			};
			@Override
			public void onComplete(Bundle values) { 
				mid = values.getString("mid");
				String nickname = Util.getValueFromSharedPreferencesSave("dj_prefix_username", Pay_Connection.mainActivity);
				UserInfo userinfo = new UserInfo();
				userinfo.uid = mid;
				userinfo.nickName = nickname;
				UserService.instance().setUid(userinfo.uid);
				listener.onLoginSucceed(userinfo);
			}
			@Override
			public void onDorrevikError(DorrevikError e) { 
				listener.onLoginFail();
			}
			@Override
			public void onError(DialogError e) {  
				listener.onLoginFail();
			}
		});
	}
	
	@Override
	public void synPay(BuyInfo buyinfo_) {

		Util.getValueFromSharedPreferencesSave("dj_prefix_username", mainActivity);

		// The transfer object carries the unsigned fields; the signature is added later in
		// onQueryStringCreate when the dialog builds its query.
		DorrevikPayment dorrevikPayment = new DorrevikPayment();
		DorrevikPaymentTO dorrevikPaymentTO = new DorrevikPaymentTO();
		dorrevikPaymentTO.mid = p_mid;
		dorrevikPaymentTO.gid = gid;
		dorrevikPaymentTO.sid = sid;
		dorrevikPaymentTO.uif = mid;
		dorrevikPaymentTO.utp = utp;
		dorrevikPaymentTO.eif = buyinfo_.getSerial();
		
		dorrevikPaymentTO.bakurl = "djpayment://success";
		// Uses this instance's formatter, while getOrderInfo uses the static one; both produce
		// yyyyMMddHHmmss.
		dorrevikPaymentTO.timestamp = simpleDateFormat.format(new Date());      
		  
		dorrevikPayment.dialog(mainActivity, "http://zf.d.cn/189pay2/wap2paylist.do", 
		dorrevikPaymentTO, new PaymentListener() {     
	            @Override
	            public void onDorrevikError(DorrevikError e) 
	            {
	                Log.d(TAG,"error:" + e.getMessage());
	                Pay_Events.onSynPayFail();
	            }
	            @Override
	            public void onComplete(Bundle values) 
	            {
	                // The returned bundle is only logged; success is reported with the local
	                // serial as the order number, not with any value from the dialog.
	                String query = Util.encodeUrl(values);
	                Log.d(TAG,"DjPayDialog onComplete query:" + query);
	                OrderInfo orderInfo = new OrderInfo();
	                orderInfo.orderNo = buyinfo_.getSerial();
	                Pay_Events.onSynPaySuccess(orderInfo);
	            }

	    @Override
	    public String onQueryStringCreate(DorrevikPaymentTO dorrevikPaymentTO) {
	    	// Two strings are built. The sent one URL-encodes uif and bakurl, and the signed one
	    	// uses raw values plus merchantkey. Only the lowercase MD5 of the signed string is
	    	// appended as verstring, so the key itself never leaves the client.
	    	String encodeParameter = "mid=" + dorrevikPaymentTO.mid 
	    			+ "&gid=" + dorrevikPaymentTO.gid    
	    			+ "&sid=" + dorrevikPaymentTO.sid   
	    			+ "&uif=" + URLEncoder.encode(dorrevikPaymentTO.uif) 
	    			+ "&utp=" + dorrevikPaymentTO.utp   
	    			+ "&eif=" + dorrevikPaymentTO.eif 
	    			+ "&bakurl=" + URLEncoder.encode(dorrevikPaymentTO.bakurl)
	    			+ "&timestamp=" + dorrevikPaymentTO.timestamp;
	    	String parameter = "mid=" + dorrevikPaymentTO.mid 
	    			+ "&gid=" + dorrevikPaymentTO.gid    
	    			+ "&sid=" + dorrevikPaymentTO.sid   
	    			+ "&uif=" + dorrevikPaymentTO.uif 
	    			+ "&utp=" + dorrevikPaymentTO.utp   
	    			+ "&eif=" + dorrevikPaymentTO.eif 
	    			+ "&bakurl=" + dorrevikPaymentTO.bakurl 
	    			+ "&timestamp=" + dorrevikPaymentTO.timestamp
	    			+ "&merchantkey=" + merchantkey;  
	    	String verString = Util.md5(parameter).toLowerCase();
	    	return encodeParameter + "&verstring=" + verString;
	    }

	            @Override
	            public void onError(Error e) 
	            {
	                Log.d(TAG,"error:" + e.getMessage());
	                Pay_Events.onSynPayFail();
	            }
	});     
	} 

	public void synPayAlipay(BuyInfo buyinfo_)
	{	
		// Kept in the inherited field so mHandler can cancel this order by serial when the user
		// aborts.
		buyInfo = buyinfo_;
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(mainActivity);
		// 检测安全支付服务是否安装
		 boolean isMobile_spExist = mspHelper.detectMobile_sp();
		 // When the secure-pay service is not detected, nothing further happens here: no order is
		 // fetched and no event fires.
		 if(isMobile_spExist)
		 {
			 try 
			 { 
				 // 获取拼接好的订单请求串
				 String orderInfo = getOrderInfo(buyinfo_);
				 // 调用支付请求
				 MobileSecurePayer msp = new MobileSecurePayer();
				 // The result comes back later as a Handler message tagged RQF_PAY. Only a true
				 // return replaces any earlier progress dialog with a new one, which mHandler
				 // closes.
				 boolean bRet = msp.pay(orderInfo, mHandler, AlixId.RQF_PAY, mainActivity);
				 if (bRet)
				 {
					closeProgress(); 
					mProgress = BaseHelper.showProgress(mainActivity, null, mainActivity.getResources().getText(RUtils.getStringId("hl_billing_paying_now")), false, true); 
				 }
			} 
			catch (Exception ex) {  
				ex.printStackTrace();
				Toast.makeText(mainActivity, ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
		 }
		
	}
	
   public String getOrderInfo(BuyInfo buyinfo_) throws Exception {
	   // Amounts that truncate below 1 are rejected; a price of 0.5 becomes 0 and throws before
	   // any network call.
	   int amount = (int)buyinfo_.getProductPrice();
	   if(amount < 1){
		   throw new Exception("支付金额不正确！");
	   }
		   
		String postUrl = "http://189hi.cn/189pay2/alipayjava_feed.do";
		String uif = mid;
		String eif = buyinfo_.getSerial();
		String uip = NetConnect.getLocalIpAddress();
		String timestamp = dateFormat.format(new Date());//时间戳格式：yyyyMMddHHmmss
		
		StringBuilder sb = new StringBuilder();
		sb.append("mid=").append(p_mid).append("&gid=").append(gid);
		sb.append("&sid=").append(sid).append("&uif=").append(uif);
		sb.append("&utp=").append(utp).append("&uip=").append(uip);
		sb.append("&eif=").append(eif).append("&amount=").append(amount);
		sb.append("&timestamp=").append(timestamp).append("&merchantkey=").append(merchantkey);
		
		String verstr = MessageDigestUtil.getMD5(sb.toString()).toLowerCase();
		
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
		
		String res = networkManager.postData(postData, postUrl);
		
		// Unlike DorreVikAlipay, failures propagate as exceptions carrying the server's msg or a
		// fixed text, and synPayAlipay shows them in a toast.
		if(res != null)
		{
			Map<String, String> resMap = getParameters(res);
			String resCode = resMap.get("result");
			String msg = resMap.get("msg");
			if("1".equals(resCode)){
				return URLDecoder.decode(resMap.get("info"), "UTF-8");
			}else{
				throw new Exception(msg);
			}
		}else{
			throw new Exception("获取订单信息失败！");
		}
}
   
    /**
     * Same parsing rules as DorreVikAlipay.getParameters: only exactly two-part pairs are kept,
     * and the last value wins on duplicate keys.
     */
    public static Map<String, String> getParameters(String queryStr) {  
		  
		Map<String, String> resMap = new HashMap<String, String>();  
	  
		if (queryStr != null && queryStr.length() != 0) {  
	  
			String[] pairs = queryStr.trim().split("&");
	  
			for (String s : pairs) 
			{  
				String[] keyValue = s.split("=");  
				if (keyValue.length == 2) {
					resMap.put(keyValue[0], keyValue[1]);  
				}  
			}  
		}  
		return resMap;  
	}  
    //支付宝
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Consumes only the back key by returning true; every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseHelper.log(TAG, "onKeyDown back");
			result = true;
		}
		return result;
	}
	
	/**
	 * 取消时按返回键处理。
	 */
	static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mContext;

		AlixOnCancelListener(Activity context) {
			mContext = context;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Forwards a dialog cancel to the host Activity's own onKeyDown as a back press with a
			// null event.
			mContext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
	

	// 接收支付结果消息并做业务处理
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// msg.obj is expected to be the raw result string that MobileSecurePayer delivers.
				String strRet = (String) msg.obj;
				Log.e(TAG, strRet);
				switch (msg.what) {
				case AlixId.RQF_PAY: {	
					closeProgress();
					BaseHelper.log(TAG, strRet);
					try 
					{
						 String tradeStatus="resultStatus={";           
						 // The status sits between "resultStatus={" (14 characters) and "};memo=".
						 // For "resultStatus={9000};memo=..." the start is 0+14=14 and the end is
						 // 18, giving "9000". If "};memo=" is absent, indexOf returns -1,
						 // substring throws and the inner catch reports failure.
						 int statusStart=strRet.indexOf("resultStatus=");           
						 statusStart+=tradeStatus.length();            
						 int statusEnd=strRet.indexOf("};memo=");         
						 tradeStatus=strRet.substring(statusStart,statusEnd); 
						 // Status 4000 is treated as user cancellation. The order is cancelled
						 // through the pay proxy, and the early return skips the signature check,
						 // any Pay_Events callback and super.handleMessage.
						 if(tradeStatus!=null&&"4000".equalsIgnoreCase(tradeStatus.trim())) 
						 {
							 // 取消订单
							 WeldeFenContext.instance().getPayProxy().cancelOrder(buyInfo.getSerial());
							 return;
						}
						/*
						 * 解析支付结果，验签
						 */  
						 String result="result={";           
						 // The payload runs from just after "result={" (8 characters) to the first
						 // quote-brace pair. wrapMap then turns it into a map from which the trade
						 // number and seller are read.
						 int resultStart=strRet.indexOf("result=");           
						 resultStart+=result.length();            
						 int resultEnd=strRet.indexOf("\"}");            
						 Map<String, String> map= Utils.wrapMap(strRet.substring(resultStart,resultEnd)); 
						 String out_trade_no=map.get("out_trade_no");
						 String seller=map.get("seller");
						 // A signature failure is reported as a pay failure with an alert,
						 // whatever the status code was.
						 ResultChecker resultChecker = new ResultChecker(strRet);			
						 int retVal = resultChecker.checkSign();		
						 if (retVal == ResultChecker.RESULT_CHECK_SIGN_FAILED) {	
							 Pay_Events.onSynPayFail();	
							 BaseHelper.showDialog(Pay_Connection.mainActivity,"提示",
								mainActivity.getResources().getString(RUtils.getStringId("check_sign_failed")),	android.R.drawable.ic_dialog_alert);			
						}else {			 
							// On success each PayEvent registered with the pay proxy gets
							// paySuccessed; Pay_Events.onSynPaySuccess is not called on this path.
							if(tradeStatus.equals("9000"))
							{
							Log.d(TAG, " send wantToChargeFrom request orderNO: " + out_trade_no + ", number: " + seller);
							for(PayEvent event: WeldeFenContext.instance().getPayProxy().getPayListener())
							{
								event.paySuccessed(out_trade_no,seller);
								Log.d(TAG, " send wantToChargeFrom request orderNO: " + out_trade_no + ", number: " + seller + " successed!");
							}
							}else {
								Pay_Events.onSynPayFail();	
							 	BaseHelper.showDialog(Pay_Connection.mainActivity,"提示",
								"支付失败。交易状态码:"+tradeStatus, RUtils.getDrawableId("infoicon"));
							}
						}
					} 
					catch (Exception e) 
					{
						// Any parse or check error is reported as a pay failure, and the raw
						// result string is shown to the user.
						e.printStackTrace();
						Pay_Events.onSynPayFail();	
						BaseHelper.showDialog(Pay_Connection.mainActivity,"提示",strRet, RUtils.getDrawableId("infoicon"));
					}
					break;
				}
				default: 
					break;
				}
				// Reached for every message except the 4000 cancel path; the outer catch swallows
				// anything thrown above.
				super.handleMessage(msg);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * 关闭进度框
	 * 
	 */
	void closeProgress() 
	{
		
		try 
		{
			BaseHelper.log("DorreVikConnection", "closeProgress");
			// Safe to call repeatedly: the field is nulled after dismiss, and dismiss errors are
			// swallowed.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void logout(String screenName, String passwd, String accessToken) {
		// Only shows a toast; the passed name, password and token are not used here.
		Toast.makeText(mainActivity, "已经成功注销，请重新登录游戏！", Toast.LENGTH_SHORT).show();
	}
	
}
