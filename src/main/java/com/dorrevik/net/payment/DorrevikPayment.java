/*
 * Opens a payment web dialog. The fields of a DorrevikPaymentTO are copied into a bundle, rebuilt
 * into a transfer object, and turned into a query string by the listener's onQueryStringCreate
 * before being attached to the given address. The dialog's web client keeps other navigation
 * inside the view. On the success redirect it passes the parsed parameters to onComplete and
 * closes the dialog, and load errors go to onError.
 */
package com.dorrevik.net.payment;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrevik.net.DjDialog;
import com.dorrevik.to.DorrevikPaymentTO;
import com.weldefen.mobile.plat.util.Util;

/**
 * 游戏玩家充值
 * 
 */
public class DorrevikPayment {

	/**
	 * 重定向url，'djpayment://success'，当充值成功后跳转到该路径，返回相应的参数。
	 */
	public static final String REDIRECT_URI = "djpayment://success";

	/**
	 * 充值请求
	 * 
	 * @param context
	 * @param dialogUrl
	 *            充值来源
	 * @param dpto
	 *            云支付参数
	 */
	public void dialog(Context context, String dialogUrl, DorrevikPaymentTO dpto,
			Bundle params, final PaymentListener paymentListener) {
		// Without the INTERNET permission only an alert is shown and the listener is never called.
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			Util.alert(context,
					"Application require permission to access the Internet");
		} else {
			params.putString("mid", dpto.mid);
			params.putString("gid", dpto.gid);
			params.putString("sid", dpto.sid);
			params.putString("uif", dpto.uif);
			params.putString("utp", dpto.utp);
			params.putString("eif", dpto.eif);
			params.putString("bakurl", dpto.bakurl);
			params.putString("timestamp", dpto.timestamp);

			String url = genUrl(dialogUrl, params, paymentListener);

			DjDialog dialog = new DjDialog(context, url);
			// The client is set before show() because DjDialog passes it to the WebView only when
			// the dialog is created.
			dialog.setWebViewClient(new DJPayWebViewClient(paymentListener,
					dialog));
			dialog.show();

		}
	}

	/**
	 * 充值请求
	 * 
	 * @param context
	 * @param dialogUrl
	 *            充值来源
	 * @param dpto
	 *            云支付参数
	 */
	public void dialog(Context context, String dialogUrl, DorrevikPaymentTO dpto,
			final PaymentListener paymentListener) {
		// Starts from an empty bundle, so params holds only the transfer object's fields.
		dialog(context, dialogUrl, dpto, new Bundle(), paymentListener);
	}

	/**
	 * 拼装url
	 * 
	 * @param dialogUrl
	 * @param params
	 * @param paymentListener
	 * @return 拼装后的url
	 */
	private String genUrl(String dialogUrl, Bundle params,
			PaymentListener paymentListener) {
		DorrevikPaymentTO dto = Util.genDorrevikPaymentTO(params);

		// The listener alone decides the content and encoding of the query string.
		String queryString = paymentListener.onQueryStringCreate(dto);

		String transUrl = dialogUrl;

		Log.d("", transUrl + "?" + queryString);

		// An address that already contains '?' gets the query string appended as is, so the string
		// needs its own separator, e.g. 'pay?x=1' plus '&a=2' gives 'pay?x=1&a=2'; otherwise '?'
		// is inserted, e.g. 'pay' gives 'pay?a=2'.
		if (transUrl.indexOf("?") > -1) {
			transUrl = transUrl + queryString;
		} else {
			transUrl = transUrl + "?" + queryString;
		}

		return transUrl;
	}

	/**
	 * DJ Web监听客户端，dialog使用的监听重定向返回信息
	 */
	private class DJPayWebViewClient extends WebViewClient {

		private PaymentListener listener;
		private Dialog dialog;
		private ProgressDialog progressDialog;

		public DJPayWebViewClient(PaymentListener listener, Dialog dialog) {
			this.progressDialog = new ProgressDialog(dialog.getContext());
			// 无标题栏
			this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.progressDialog.setMessage("加载中...");
			this.dialog = dialog;
			this.listener = listener;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			Log.d("DorreVik", "shouldOverrideUrlLoading");
			if (url.startsWith(REDIRECT_URI)) {
				// The parsed redirect parameters go to onComplete unchanged; every other URL loads
				// in this same view, and the method returns true either way.
				Bundle values = Util.parseUrl(url);
				listener.onComplete(values);
				dialog.dismiss();
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d("DorreVik", "[description:" + description + "] [errorCode:"
					+ errorCode + "] [failingUrl:" + failingUrl + "]");
			// Only the description reaches the listener, wrapped in a plain Error; the dialog then
			// closes.
			listener.onError(new Error(description));
			dialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			Log.d("DorreVik", "onPageStarted");
			progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			Log.d("DorreVik", "onPageFinished");
			progressDialog.dismiss();
		}

	}

}
