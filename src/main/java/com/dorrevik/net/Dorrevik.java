/*
 * Client for the platform's login flow. It opens a web dialog whose address carries the app id and
 * a redirect URI, watches the pages the dialog navigates to, and turns the final redirect into a
 * listener callback. A successful redirect writes the token and user fields to shared preferences
 * under a common prefix. logoutToken later reads that token, sends a signed logout request,
 * reports the result to a ServiceListener and blanks the stored fields.
 */
package com.dorrevik.net;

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

import com.dorrevik.error.DialogError;
import com.dorrevik.error.DorrevikError;
import com.weldefen.mobile.plat.util.Util;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DorreVik sdk
 * 
 */
public class Dorrevik {

	/** 注册或登录dialog */
	public static final String DIALOG_BASE_URL = "https://connect.d.cn";

	/** 用户信息,url */
	public static final String MEMBER_INFO_URL = Dorrevik.DIALOG_BASE_URL
			+ "/open/member/info";

	/** 用户注销,url */
	public static final String MEMBER_LOGOUT_URL = Dorrevik.DIALOG_BASE_URL
			+ "/open/member/logout";

	/**
	 * 重定向url，'djconnect://success'，当登录或注册成功后跳转到该路径，返回相应的参数。
	 */
	public static final String REDIRECT_URI = "djconnect://success";

	/**
	 * 取消Dialog url
	 */
	public static final String CANCEL_URI = "djconnect://cancel";

	/**
	 * 保存用户信息 前缀
	 */
	public static final String DJ_PREFIX_STR = "dj_prefix_";

	private String appId;

	/**
	 * Secret joined to the token to sign logout requests; it is never put into a request as a
	 * parameter of its own.
	 */
	private String appKey;
	
	
	

	/**
	 * Dorrevik 构造函数<br>
	 * 
	 * @param appId
	 * @param appKey
	 */
	public Dorrevik(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/**
	 * Dorrevik Connect 对话框(Dialog)，也可以是登录用户的个人信息
	 * 
	 * @param context
	 * @param dialogUrl
	 *            url
	 * @param serverName
	 *            服务器名称,为空("")意为默认服务器
	 * @param listener
	 *            DDorrevik　Connect 事件
	 */
	public void dialog(Context context, String dialogUrl, String serverName,
			DialogListener listener) {

		Bundle params = new Bundle();
		params.putString("servername", serverName);

		dialog(context, dialogUrl, params, listener);
	}

	/**
	 * Dorrevik Connect 对话框(Dialog)，也可以是登录用户的个人信息,这个方法是从上面的方法扩展出来的
	 * 
	 * @param context
	 * @param dialogUrl
	 *            url
	 * @param params
	 *            请求参数
	 * @param listener
	 *            DDorrevik　Connect　事件
	 */
	public void dialog(Context context, String dialogUrl, Bundle params,
			final DialogListener listener) {
		String url;
		// Only addresses that begin with 'http:' are used as given; any other value, such as
		// '/open/member/info', is treated as a path and prefixed with DIALOG_BASE_URL.
		if (dialogUrl.startsWith("http:")) {
			url = dialogUrl;
		} else {
			url = Dorrevik.DIALOG_BASE_URL + dialogUrl;
		}
		// These two entries are written into the caller's own bundle, so the call changes it and
		// overwrites any keys of the same name.
		params.putString("redirect_uri", REDIRECT_URI);
		params.putString("app_id", appId);

		url = url + "?" + Util.encodeUrl(params);
		// Without the INTERNET permission only an alert is shown; the listener is not called.
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			Util.alert(context,
					"Application requires permission to access the Internet");
		} else {
			DjDialog dialog = new DjDialog(context, url);
			// The client has to be set before show(), because DjDialog hands it to the WebView
			// only when the dialog is created.
			dialog.setWebViewClient(new DJWebViewClient(appId, appKey,
					listener, dialog));
			dialog.show();
		}

	}

	/**
	 * 用户注销
	 * 
	 * @param context
	 * @param listener
	 */
	public void logoutToken(Context context, final ServiceListener listener) {

		// Reads the token saved by a successful login redirect; a null, empty or blank token means
		// nothing is sent and nothing is cleared.
		String token = Util.getValueFromSharedPreferencesSave(
				DJ_PREFIX_STR + "token", context);

		if (null != token && token.trim().length() > 0) {
			// The signature is Util.md5 of token + '|' + appKey, e.g. token 'abc' with key 'k'
			// signs the string 'abc|k'.
			String sig = Util.md5(token + "|" + appKey);

			Bundle params = new Bundle();
			params.putString("app_id", appId);
			params.putString("sig", sig);
			params.putString("token", token);
			try {
				String resp = Util.openUrl(MEMBER_LOGOUT_URL, "get", params);
				JSONObject jObj = new JSONObject(resp);
				String errorCode = jObj.getString("error_code");
				// Error code '0' means success; any other code becomes the exception message and,
				// through Integer.valueOf, the numeric code too.
				if ("0".equalsIgnoreCase(errorCode)) {
					if (null != listener) {
						listener.onComplete(new Bundle());
					}
				} else {
					if (null != listener) {
						DorrevikError djError = new DorrevikError(errorCode, Integer
								.valueOf(errorCode), jObj
								.getString("error_msg"));
						listener.onDorrevikError(djError);
					}
				}
			} catch (MalformedURLException e) {
				if (null != listener) {
					listener.onError(new Error(e.getMessage()));
				}
			} catch (IOException e) {
				if (null != listener) {
					listener.onError(new Error(e.getMessage()));
				}
			} catch (JSONException e) {
				if (null != listener) {
					listener.onError(new Error(e.getMessage()));
				}
			}
			// The local fields are blanked after each of the outcomes above, so the user is logged
			// out locally even when the server call failed.
			Bundle emptyValues = new Bundle();
			emptyValues.putString(DJ_PREFIX_STR + "token", "");
			emptyValues.putString(DJ_PREFIX_STR + "mid", "");
			emptyValues.putString(DJ_PREFIX_STR + "username", "");
			emptyValues.putString(DJ_PREFIX_STR + "nickname", "");
			emptyValues.putString(DJ_PREFIX_STR + "gender", "");
			emptyValues.putString(DJ_PREFIX_STR + "level", "");
			emptyValues.putString(DJ_PREFIX_STR + "avatarUrl", "");
			emptyValues.putString(DJ_PREFIX_STR + "createdDate", "");
			// 清空 token
			Util.sharedPreferencesSave(emptyValues, context);
		}

	}

	/**
	 * Web, dialog使用的监听客户端,当用户注册(或登录时), 它监听到一个重定向的URL：<br/>
	 * redirect_uri?token=[token]&mid=[玩家ID]&username=[玩家名称]&nickname=[玩家昵称]
	 */
	private class DJWebViewClient extends WebViewClient {

		private String appId;
		private String appKey;
		private DialogListener listener;

		private Dialog dialog;
		private ProgressDialog progressDialog;

		public DJWebViewClient(String appId, String appKey,
				DialogListener listener, Dialog dialog) {
			this.listener = listener;
			this.appId = appId;
			this.appKey = appKey;
			this.dialog = dialog;
			this.progressDialog = new ProgressDialog(dialog.getContext());
			// 无标题栏
			this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.progressDialog.setMessage("加载中...");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			// Returning true tells the WebView the URL was handled here; only the redirect branch
			// goes through process, which also returns true.
			boolean process = true;
			// Redirect and cancel URIs are intercepted and never loaded; every other URL is loaded
			// into the same view, which keeps navigation inside the dialog.
			if (url.startsWith(REDIRECT_URI)) {
				process = process(view, url);
			} else if (url.startsWith(CANCEL_URI)) {
				Log.d("DorreVik", "dialog cancel");
				listener.onCannel();
				dialog.dismiss();
			} else {
				view.loadUrl(url);
			}
			return process;
		}

		/**
		 * 处理返回REDIRECT_URI数据
		 * 
		 * @param view
		 *            WebView
		 * @param url
		 *            Data
		 * @return 是否处理成功
		 */
		private boolean process(WebView view, String url) {
			// 重定向url中包含token，不写入日志
			Log.d("DorreVik", "process redirect");
			Bundle values = Util.parseUrl(url);

			String errorCode = values.getString("error_code");
			// No error_code means success: login fields are saved under DJ_PREFIX_STR, profile
			// fields missing from the redirect are stored empty, and the listener receives the
			// whole parsed bundle, token included.
			if (null == errorCode) {
				Bundle userValues = new Bundle();
				userValues.putString(DJ_PREFIX_STR + "appId", appId);
				userValues.putString(DJ_PREFIX_STR + "token", values
						.getString("token"));
				userValues.putString(DJ_PREFIX_STR + "mid", values
						.getString("mid"));
				userValues.putString(DJ_PREFIX_STR + "nickname", values
						.getString("nickname"));
				userValues.putString(DJ_PREFIX_STR + "username", values
						.getString("username"));
				userValues.putString(DJ_PREFIX_STR + "gender", "");
				userValues.putString(DJ_PREFIX_STR + "level", "");
				userValues.putString(DJ_PREFIX_STR + "avatarUrl", "");
				userValues.putString(DJ_PREFIX_STR + "createdDate", "");
				Util.sharedPreferencesSave(userValues, view.getContext());
				listener.onComplete(values);
			} else if (errorCode.equalsIgnoreCase("100")) {
				listener.onCannel();
			} else {
				listener.onDorrevikError(new DorrevikError(errorCode));
			}
			dialog.dismiss();

			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d("DorreVik", "[description:" + description + "] [errorCode:"
					+ errorCode + "] [failingUrl:" + failingUrl + "]");
			// A load error ends the flow: the listener gets a DialogError with the WebView code
			// and the failing URL, and the dialog is closed.
			listener.onError(new DialogError(description, errorCode, failingUrl));
			dialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("DorreVik", "onPageStarted");
			super.onPageStarted(view, url, favicon);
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
