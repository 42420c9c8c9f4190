/*
 * Builds a signed order string, starts a payment through MobileSecurePayer and handles the
 * asynchronous result. synPayAliPay checks the pay component and configuration, composes the order
 * with getOrderInfo, signs it and passes it on together with mHandler and RQF_PAY. The result
 * comes back as a string message in mHandler. The handler closes the progress dialog, parses the
 * status and result fields, and verifies the signature. It then either notifies the PayEvent
 * listeners or shows a dialog on the pay activity held by the shared context singleton.
 */
package com.platform.alipay.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.platform.Utils;
import com.platform.alixpay.lib.BaseHelper;
import com.platform.alixpay.lib.MobileSecurePayHelper;
import com.platform.alixpay.lib.MobileSecurePayer;
import com.platform.alixpay.lib.ResultChecker;
import com.platform.alixpay.lib.Rsa;

import com.weldefen.utils.WeldeFenContext;
import com.platform.base.BuyInfo;
import com.weldefen.billing.payproxy.PayEvent;
import com.platform.base.Pay_Connection;
import com.platform.RUtils;

import java.net.URLEncoder;
import java.util.Map;

public abstract class AlixPay extends Pay_Connection{
	static String TAG = "AlixPay";
	
	protected BuyInfo buyinfo;
	
	/**
	 * At most one progress dialog is held; it is replaced after a successful pay start and cleared
	 * by closeProgress.
	 */
	private ProgressDialog mProgress = null;
	
	public AlixPay(Activity act) {
		super(act);
	}
	
	/**
	 * The no-argument Handler constructor binds it to the looper of the thread that constructs
	 * this object, so pay results run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				Log.e(TAG, strRet);
				switch (msg.what) {
				case AlixId.RQF_PAY: {
					closeProgress();
					BaseHelper.log(TAG, strRet);
					try {
						// Slices the status between the braces, e.g.
						// "resultStatus={9000};memo={};result={...}" gives start 0+14=14 and end
						// 18, so "9000"; missing markers make substring throw into the catch
						// below.
						String tradeStatus = "resultStatus={";
						int statusStart = strRet.indexOf("resultStatus=");
						statusStart += tradeStatus.length();
						int statusEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(statusStart, statusEnd);

						// Status 4000 returns with no dialog and also skips super.handleMessage.
						if (null != tradeStatus
								&& "4000".equalsIgnoreCase(tradeStatus.trim())) {
							return;
						}
						// indexOf("result=") cannot match "resultStatus=" because of the letter
						// after "result"; the slice stops before the closing quote and brace and
						// is handed to Utils.wrapMap.
						String result = "result={";
						int resultStart = strRet.indexOf("result=");
						resultStart += result.length();
						int resultEnd = strRet.indexOf("\"}");
						Map<String, String> map = Utils.wrapMap(strRet.substring(resultStart, resultEnd));
						final String out_trade_no = map.get("out_trade_no");
						final String seller = map.get("seller");
						
						ResultChecker resultChecker = new ResultChecker(strRet);
						int retVal = resultChecker.checkSign();
						// A failed signature check takes precedence over the status; only 9000
						// with a passing check reaches the listeners, each getting the order
						// number and seller.
						if (retVal == ResultChecker.RESULT_CHECK_SIGN_FAILED) {
							BaseHelper.showDialog(WeldeFenContext.instance().payActvity, "提示",
									WeldeFenContext.instance().payActvity.getResources().getString(RUtils.getStringId("check_sign_failed")),
									android.R.drawable.ic_dialog_alert);
						} else if (tradeStatus.equals("9000")){
							Log.d("AlixPay"," send wantToChargeFrom request orderNO: " + out_trade_no + ", number: " + seller);
							for (PayEvent event : WeldeFenContext.instance().getPayProxy().getPayListener()) {
								event.paySuccessed(out_trade_no, seller);
								Log.d("AlixPay"," send wantToChargeFrom request orderNO: " + out_trade_no + ", number: " + seller+" successed!");
							}
						}else {
							BaseHelper.showDialog(WeldeFenContext.instance().payActvity, "提示", "支付失败。交易状态码:" + tradeStatus,
									RUtils.getDrawableId("infoicon"));
						}
						
					} catch (Exception e) {
						// Any parse or check failure shows the raw result string in a dialog
						// instead.
						e.printStackTrace();
						BaseHelper.showDialog(WeldeFenContext.instance().payActvity, "提示", strRet,
								RUtils.getDrawableId("infoicon"));
					}
				}
				break;
				}

				// Runs for every message except the 4000 early return, including codes other than
				// RQF_PAY.
				super.handleMessage(msg);
			} catch (Exception e) {
				// Exceptions such as a non-String msg.obj are printed and swallowed here.
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * signType is not used; content is always signed through Rsa.sign with the key literal.
	 */
	String sign(String signType, String content) {
		return Rsa.sign(content, "YOUR_RSA_PRIVATE_KEY");
    }

    /**
     * Returns a key="value" fragment in the same quoted form as getOrderInfo's pairs.
     */
    String getSignType() {
		return "sign_type=\"RSA\"";
	}

	String getCharset() {
		return "charset=\"utf-8\"";
	}
    
	 /**
     * Checks that both partner and seller are configured.
     *
     */
    private boolean checkInfo() {
    	String partner = "YOUR_PARTNER_ID";
    	String seller = "YOUR_PARTNER_ID";
    	// Returns true only when both values are non-null and non-empty; synPayAliPay stops with a
    	// dialog otherwise.
    	if ((partner != null && partner.length() > 0)
    			&& (seller != null && seller.length() > 0))
    		return true;
 
    	return false;
    }
    
    /**
     * Nulling the field after dismiss makes repeated calls from the pay start and the handler do
     * nothing; dismiss failures are printed and ignored.
     */
    void closeProgress() {
    	try {
    		if (mProgress != null) {
        		mProgress.dismiss();
        		mProgress = null;
        	}

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Turns a dialog cancel into a back-key press on the given activity, with a null KeyEvent.
     */
    static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
    	Activity mContext;
    	AlixOnCancelListener(Activity context) {
    		mContext = context;
    	}
    	
		public void onCancel(DialogInterface dialog) {
			mContext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
    }
    
    /**
     * Only the back key is consumed: it finishes the pay activity and returns true; other keys
     * return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isKeyDown = true;
			BaseHelper.log(TAG, "onKeyDown back");
			WeldeFenContext.instance().payActvity.finish();
		}

		return isKeyDown;
	}
    
    /**
     * Values are joined as &-separated key="value" pairs with no URL encoding; partner and seller
     * use the same literal.
     */
    public String getOrderInfo(BuyInfo product) {
		String strOrderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";
		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" + "YOUR_PARTNER_ID" + "\"";
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=" + "\"" + product.getSerial() + "\"";
		strOrderInfo += "&";
		strOrderInfo += "subject=" + "\"" + product.getProductName() + "\"";
		strOrderInfo += "&";
		strOrderInfo += "body=" + "\"" + product.getPayDescription() + "\"";
		strOrderInfo += "&";
		// A count of zero or less counts as one, e.g. price 5 with count 0 multiplies to 5, with
		// count 3 to 15.
		strOrderInfo += "total_fee=" + "\"" + (product.getProductPrice() * (product.getCount() > 0 ? product.getCount() : 1)) + "\"";
		strOrderInfo += "&";
		// PayHostName is not declared in this class; the callback URL is built over plain http
		// from it.
		strOrderInfo += "notify_url=" + "\"" +"http://"+PayHostName+"/aliPayCallBack" + "\"";

		return strOrderInfo;
	}
     
    public void synPayAliPay(BuyInfo buyinfo) {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(WeldeFenContext.instance().payActvity);
		// When detectMobile_sp reports false the method returns silently, before any order is
		// built or signed.
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (!isMobile_spExist) {
			return;
		}
		if (!checkInfo()) {

			BaseHelper.showDialog(WeldeFenContext.instance().payActvity, "提示",
					"缺少partner或者seller，请在src/com/pay/alixpay/lib/PartnerConfig.java中增加。",
					RUtils.getDrawableId("infoicon"));
			return ;
		}
	 try {
		 // The signature covers exactly this string, so nothing may be added to orderInfo before
		 // signing.
		 String orderInfo = getOrderInfo(buyinfo);

		 String signType = getSignType();
		 String strsign = sign(signType, orderInfo);
		 Log.v("sign:", strsign);
		 // The one-argument encode uses the platform default charset.
		 strsign = URLEncoder.encode(strsign);
		 // 仅需对sign 做URL编码
		 String info = orderInfo + "&sign=\"" + strsign + "\"&"
				+ getSignType();
		 
		 Log.v("orderInfo:",info);
		 
		 MobileSecurePayer msp = new  MobileSecurePayer();
	     // mHandler with RQF_PAY routes the result to the RQF_PAY case of handleMessage.
	     boolean bRet = msp.  pay(info, mHandler,
	       AlixId.RQF_PAY, WeldeFenContext.instance().payActvity ); 
	     // Progress is shown only when pay reports a start; any earlier dialog is closed first,
	     // and handleMessage dismisses this one.
	     if (bRet) {
	    	 closeProgress();
				mProgress = BaseHelper.showProgress(WeldeFenContext.instance().payActvity, null, "正在支付...",
						false, true);
			
	     }       		
	 } catch (Exception e) {
		 // Any exception while building, signing or starting shows a short remote_call_failed
		 // toast instead of propagating.
		 Toast.makeText(
				 WeldeFenContext.instance().payActvity,
				 RUtils.getStringId("remote_call_failed"),
				 Toast.LENGTH_SHORT).show();
	 }
}

    
    
	
}
