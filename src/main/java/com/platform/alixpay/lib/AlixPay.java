/*
 * Runs a synchronous Alipay secure payment from the shared pay activity and reports the outcome as
 * payment events. synPayAliPay checks that the secure pay service is present. It then builds a
 * quoted key=value order string with getOrderInfo, RSA-signs it and passes it to MobileSecurePayer
 * together with mHandler and the RQF_PAY code. The reply string later arrives in mHandler, which
 * parses its status and result parts, verifies the signature with ResultChecker and reports
 * cancel, failure or success. The waiting dialog in mProgress opens after the pay call and closes
 * through closeProgress when the reply arrives.
 */
package com.platform.alixpay.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.weldefen.billing.payproxy.PayEvent;
import com.weldefen.utils.WeldeFenContext;
import com.platform.RUtils;
import com.platform.Utils;
import com.platform.base.BuyInfo;
import com.platform.base.OrderInfo;
import com.platform.base.Pay_Connection;
import com.platform.base.Pay_Events;

import java.net.URLEncoder;
import java.util.Map;

/**
 * AlixPay 支付宝安全支付实现
 * 支付:
 * 1.检测安全支付服务是否已安装(detectMobile_sp())
 * 2.对订单信息签名并调用安全支付(synPayAliPay())
 * 3.在mHandler中接收支付宝客户端的同步支付结果
 */
public  abstract class AlixPay extends Pay_Connection {
	static String TAG = "AlixPay";
	
	/**
	 * AlixPay 
	 * @param act
	 */
	public AlixPay(Activity act){
		super(act);
		
	}
	/**
	 * Signs the content with PartnerConfig.RSA_PRIVATE through Rsa.sign; synPayAliPay URL-encodes
	 * the result before appending it.
	 */
	String sign(String signType, String content)
	{
		return Rsa.sign(content, PartnerConfig.RSA_PRIVATE);
	}
	/**
	 * Returns a complete key="value" pair, so callers append it as is after an ampersand.
	 */
	String getSignType(){
		return "sign_type=\"RSA\"";
	}
	String getCharset() {
		return "charset=\"utf-8\"";
	}
	
	
	/**
	 * 检查partner和seller是否已配置
	 * 
	 */
	private boolean checkInfo(){
		String partner = "PARTNER_ID_PLACEHOLDER";
		String seller = "PARTNER_ID_PLACEHOLDER";
		
		// Returns false when either string is null or empty, which makes synPayAliPay show a
		// configuration dialog and stop.
		if (partner == null || partner.length() <= 0
				|| seller == null || seller.length() <= 0)
		{
			return false;
		}
		return true;
	}
	// the handler use to receive the pay result.
	// 这里接收支付结果，支付宝手机端同步通知
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				// msg.obj is taken to be the reply string; any exception anywhere in this method
				// is caught by the outer catch and only printed.
				String strRet = (String) msg.obj;
				Log.e(TAG, strRet);
				switch (msg.what)
				{
				case AlixId.RQF_PAY:
				{
					closeProgress();
					BaseHelper.log(TAG, strRet);
					try   
					{   
						// 获取交易状态码
						String tradeStatus = "resultStatus={";
						// For a reply such as resultStatus={9000};memo={};result={...},
						// statusStart is 0 plus the 14 characters of "resultStatus={", so the
						// brace is skipped, and statusEnd stops at "};memo=", which gives
						// tradeStatus "9000".
						int statusStart = strRet.indexOf("resultStatus=");
						statusStart += tradeStatus.length();
						int statusEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(statusStart, statusEnd);
						// Status 4000 is reported as a cancel with an empty OrderInfo and returns
						// before any signature check or super.handleMessage.
						if(tradeStatus != null && "4000".equalsIgnoreCase(tradeStatus.trim())){
							Pay_Events.onSynPayCancle(new OrderInfo());
							return ;
						}
					   String result = "result={";
					   // 获取交易信息("result=")
					   int resultStart = strRet.indexOf("result=");
					   resultStart += result.length();
					   // The slice ends at the first quote followed by a closing brace, and
					   // Utils.wrapMap turns that slice into the map that supplies out_trade_no
					   // and seller.
					   int resultEnd = strRet.indexOf("\"}");
					   Map<String,String> map = Utils.wrapMap(strRet.substring(resultStart, resultEnd));
					   String out_trade_no=map.get("out_trade_no");
					   String seller=map.get("seller");
					   
					   // 验证交易信息签名是否正确
					   ResultChecker resultChecker = new ResultChecker(strRet);
					   int retVal = resultChecker.checkSign();
					   // A failed signature check ends as a payment failure whatever the status
					   // code.
					   if (retVal == ResultChecker.RESULT_CHECK_SIGN_FAILED) {
						   Pay_Events.onSynPayFail();
						   BaseHelper.showDialog(WeldeFenContext.instance().payActvity, "提示", WeldeFenContext.instance().payActvity.getResources().getString(RUtils.getStringId("check_sign_failed")),
									android.R.drawable.ic_dialog_alert);
					   }else {
						   // Only 9000 counts as success; every registered PayEvent gets the order
						   // number and seller, and no Pay_Events success is raised here.
						   if (tradeStatus.equals("9000")) {
								Log.d("AlixPay"," send wantToChargeFrom request orderNO: "+out_trade_no+", number: "+seller);
								for(PayEvent event : WeldeFenContext.instance().getPayProxy().getPayListener())
								{
									event.paySuccessed(out_trade_no, seller);
									Log.d("AlixPay"," send wantToChargeFrom request orderNO: "+out_trade_no+", number: "+seller+" successed!");
								}
							} else {
								//其它状态值则为失败
								Pay_Events.onSynPayFail();
								BaseHelper.showDialog(WeldeFenContext.instance().payActvity, "提示", "支付失败。交易状态码:"+tradeStatus,
										RUtils.getDrawableId("infoicon"));
							}
					   }
					}   
					catch (Exception e)   
					{
						// A missing marker makes indexOf return -1 and substring throw, which ends
						// here; the raw reply is shown to the user.
						e.printStackTrace();
						Pay_Events.onSynPayFail();
						BaseHelper.showDialog(WeldeFenContext.instance().payActvity, "提示", strRet,
								RUtils.getDrawableId("infoicon"));
					}
				}
					break;
				}
				
				// Reached for every message except the 4000 cancel path, which returns early.
				super.handleMessage(msg);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	// close the progress bar
    // 关闭loading
	void closeProgress()
	{
		try
		{
			// Setting the field to null makes repeated calls do nothing; synPayAliPay calls this
			// before opening a new dialog, so an older one is not left showing.
			if (mProgress != null)  
			{
				mProgress.dismiss();
				mProgress = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	private ProgressDialog mProgress = null;
	/*
	 * 取消对话框时按返回键处理
	 */
	static class AlixOnCancelListener implements DialogInterface.OnCancelListener
	{
		Activity mContext;

		AlixOnCancelListener(Activity context)
		{
			mContext = context;
		}

		public void onCancel(DialogInterface dialog)
		{
			// Treats cancelling the dialog as a back key press on the activity and passes no
			// KeyEvent.
			mContext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
	/*
	 * The back key finishes the pay activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the shared pay activity and reports the key as handled; any other key
		// returns false.
		boolean bRet = false;

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:

			// 退回按键
			BaseHelper.log(TAG, "onKeyDown back");
			WeldeFenContext.instance().payActvity.finish();

			bRet = true;
			break;
		}

		return bRet;
	}
	/**
	 * 获取支付宝平台所需交易信息
	 * 
	 * @param product
	 * @return
	 */
	public String getOrderInfo(BuyInfo product) {
		// 合作者身份ID
		String orderInfo = "partner=" + "\"" + PartnerConfig.PARTNER + "\"";
		// 卖家支付宝账号
		orderInfo += "&";
		orderInfo += "seller=" + "\"" + PartnerConfig.SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&";
		orderInfo += "out_trade_no=" + "\"" + product.getSerial() + "\"";
		// 商品名称
		orderInfo += "&";
		orderInfo += "subject=" + "\"" + product.getProductName() + "\"";
		// 商品详情
		orderInfo += "&";
		orderInfo += "body=" + "\"" + product.getPayDescription() + "\"";
		// 商品金额
		orderInfo += "&";
		// The amount is the price multiplied by the count, and a count of zero or below counts as
		// one, so a count of 0 gives the same amount as a count of 1.
		orderInfo += "total_fee=" + "\""
				+ (product.getProductPrice() * (product.getCount() > 0 ? product.getCount() : 1)) + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&";
		// Asynchronous notifications go to port 8888 of PayHostName under /aliPayCallBack.
		orderInfo += "notify_url=" + "\""
				+ "http://"+PayHostName+":8888/aliPayCallBack" + "\"";

		return orderInfo;
	}
	public void synPayAliPay(BuyInfo buyinfo) {
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(WeldeFenContext.instance().payActvity);
		// 检测安全支付服务是否被安装 
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (isMobile_spExist) {
			// 检查partner和seller是否已配置
			if (!checkInfo()){
				BaseHelper.showDialog(WeldeFenContext.instance().payActvity, "提示", "缺少partner或者seller，请在src/com/pay/alixpay/lib/PartnerConfig.java中增加。", RUtils.getDrawableId("infoicon"));
				return ;
			}
			try {
			String orderInfo = getOrderInfo(buyinfo);//商户生成的订单信息
			// 对订单做RSA 签名
			String signType = getSignType();
			// Only orderInfo is signed; the signature is then URL-encoded on its own and appended
			// with sign_type, giving orderInfo&sign="..."&sign_type="RSA".
			String strsign = sign(signType,orderInfo);
			Log.v("sign:", strsign);
			/*
			* 仅需对sign 做URL编码
			*/
			strsign = URLEncoder.encode(strsign);
			
			// 完整的符合支付宝参数规范的订单信息
			String info = orderInfo + "&sign=" + "\"" + strsign + "\"&" + getSignType();
			Log.v("orderInfo:", info);
			MobileSecurePayer msp = new MobileSecurePayer();
			// The reply arrives later in mHandler as an RQF_PAY message; the waiting dialog is
			// shown only when pay returns true, and mHandler closes it.
			boolean bRet = msp.pay(info,  mHandler,AlixId.RQF_PAY,WeldeFenContext.instance().payActvity);
			if (bRet) {
				closeProgress();
				// show the progress bar to wait for payment result
				// 显示“正在支付”进度条
				mProgress = BaseHelper.showProgress(WeldeFenContext.instance().payActvity, null,
						"正在支付...", false, true);
			}
			} catch (Exception ex) {
				// Any exception while building, signing or sending only shows a short toast, and
				// no pay event is raised.
				Toast.makeText(WeldeFenContext.instance().payActvity, RUtils.getStringId("remote_call_failed"), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	/**
	 * Login is not handled by this payment class.
	 */
	@Override
	public void login() {
		
	}
	
	
}
