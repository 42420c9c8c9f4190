/*
 * Drives member login, token refresh and logout. dialog() builds a URL from the action, the stored
 * objId and MetaData fields, then shows a WeldeFenDialog whose DJWebViewClient watches for the
 * redirect or cancel URI. On redirect it saves accessToken, userId, nickName, screenName and objId
 * to shared preferences under the "hl_prefix_" keys and starts WeldeFenService. refreshToken and
 * logoutToken later read the saved accessToken, call the member-info or logout endpoint, and then
 * update or blank those keys. Results reach callers only through listener callbacks.
 */
package com.weldefen.mobile.plat.net;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldefen.mobile.plat.UserInfo;
import com.weldefen.mobile.plat.error.WeldeFenDialogError;
import com.weldefen.mobile.plat.error.WeldeFenMobilePlatError;
import com.weldefen.mobile.plat.util.Util;
import com.platform.MetaData;

import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeldeFenMobilePlat {

	/**
	 * Created eagerly; the class keeps no per-call fields, so all callers share this one instance.
	 */
	private static WeldeFenMobilePlat instance = new WeldeFenMobilePlat();
	
	public static WeldeFenMobilePlat instance() {
		return instance;
	}
	
	/**
	 * 登录接口
	 * @param context required
	 * @param action required
	 * @param listener required
	 */
	public void dialog(Context context, String action,
			final WeldeFenDialogListener listener) {

		Bundle bundle = new Bundle();
		// Uses the objId that process() saved after an earlier login.
		String objId = Util.getValueFromSharedPreferencesSave(HL_PREFIX_STR.concat("objId"), context);
		bundle.putString("objId", objId);
		bundle.putString("gameCode",MetaData.GameCode);
		bundle.putString("category",MetaData.CATEGORY);
		bundle.putString("source",MetaData.Source);
		dialog(context, action, bundle, listener);
	}
	
	/**
	 * 登录接口
	 * @param context required
	 * @param action required
	 * @param parms optional，用于自定义传参
	 * @param listener required
	 */
	public void dialog(Context context, String action,NameValuePair[] parms,
			final WeldeFenDialogListener listener) {

		Bundle bundle = new Bundle();
		String objId = Util.getValueFromSharedPreferencesSave(HL_PREFIX_STR.concat("objId"), context);
		bundle.putString("objId", objId);
		bundle.putString("gameCode",MetaData.GameCode);
		bundle.putString("category",MetaData.CATEGORY);
		bundle.putString("source",MetaData.Source);
		// Caller pairs are written after the defaults, so a pair named "source" replaces
		// MetaData.Source; a null array adds nothing.
		if(parms != null) for(NameValuePair parm : parms) {
			bundle.putString(parm.getName(), parm.getValue());
		}
		dialog(context, action, bundle, listener);
	}

	public void dialog(Context context, String action,Bundle parameters,
			final WeldeFenDialogListener listener) {
		
		
		String endpoint;
		// Only an action starting with "http:" is used as the whole endpoint; anything else, for
		// example "/open/login", is appended to DIALOG_BASE_URL.
		if (action.startsWith("http:")) {
			endpoint = action;
		} else {
			endpoint = DIALOG_BASE_URL + action;
		}
		// Set last, so it overwrites any caller value; DJWebViewClient treats this URI as the end
		// of a successful login.
		parameters.putString("redirect_uri", REDIRECT_URI);
		String url = endpoint + "?" + Util.encodeUrl(parameters);

        // Without the INTERNET permission no dialog is shown and the listener is not called.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            Util.alert(context, "Application requires permission to access the Internet");
        } else {
            WeldeFenDialog dialog = new WeldeFenDialog(context, url);
            // The client must be set before show(), because show() runs onCreate, which hands the
            // client to the WebView and starts loading.
            dialog.setWebViewClient(new DJWebViewClient(listener,dialog));
            dialog.show();
        }
	}

	public static final String MEMBER_INFO_URL = "https://mobile.platform.example:8080"+"/open/member/info";
	
	public static final String MEMBER_LOGOUT_URL = "https://mobile.platform.example:8080"+"/open/member/logout";

	public static final String DIALOG_BASE_URL = "https://mobile.platform.example:8080";

	/**
	 * Matched by prefix in shouldOverrideUrlLoading to detect a cancelled or successful login.
	 */
	public static final String CANCEL_URI = "hlconnect://cancel";
	
	public static final String REDIRECT_URI = "hlconnect://success";
	
	/**
	 * Prefix for every shared-preferences key used here, for example "hl_prefix_accessToken".
	 */
	public static final String HL_PREFIX_STR = "hl_prefix_";

	
	/**
	 * 注销方法
	 * @param context
	 * @param listener
	 */
	public void logoutToken(final Context context,final WeldeFenServiceListener listener) {
		
		String token = Util.getValueFromSharedPreferencesSave(HL_PREFIX_STR.concat("accessToken"),context);
		
		// A null or blank token skips both the server call and the clearing of saved values, but
		// the service below is still stopped.
		if(null != token && token.trim().length() > 0) {
			Bundle params = new Bundle();
			params.putString("accessToken", token);
			
	        try {
				String result = Util.openUrl(MEMBER_LOGOUT_URL,"get",params);
		        JSONObject jsonObj = new JSONObject(result);
		        String code = jsonObj.getString("errorCode");
		        // errorCode "0" means success; any other code becomes a WeldeFenMobilePlatError
		        // that holds the code as both message and number, with errorMsg as its detail.
		        if("0".equalsIgnoreCase(code)) {
		        	if(null != listener ) {
		        		listener.onComplete(new UserInfo());
		        	}
		        }else {
		        	if(null != listener ) {
		        		listener.onWeldeFenError(new WeldeFenMobilePlatError(code,Integer.valueOf(code),jsonObj.getString("errorMsg")));
		        	}
		        }
			} catch (MalformedURLException e) {
				if(null != listener ) {
	        		listener.onError(new Error(e.getMessage()));
	        	}
			} catch (IOException e) {
				if(null != listener ) {
	        		listener.onError(new Error(e.getMessage()));
	        	}
			} catch (JSONException e) {
				if(null != listener ) {
	        		listener.onError(new Error(e.getMessage()));
	        	}
			}
	        
	        // Runs whether the logout request succeeded or failed; objId is left in place, so the
	        // next dialog() still sends it.
	        Bundle bundle = new Bundle();
	        bundle.putString(HL_PREFIX_STR.concat("accessToken"), "");
	        bundle.putString(HL_PREFIX_STR.concat("userId"), "");
	        bundle.putString(HL_PREFIX_STR.concat("screenName"), "");
	        bundle.putString(HL_PREFIX_STR.concat("nickName"), "");
	        Util.sharedPreferencesSave(bundle, context);
		}
		
		// Stops the WeldeFenService that process() starts after login, if it is running.
		if(Util.isServiceRunning(context, WeldeFenService.class.getName())) {
			Intent i = new Intent(context, WeldeFenService.class);
			context.stopService(i );
		}
	}
	/**
	 * 刷新用户登陆token
	 * @param context
	 */
	public void refreshToken(final Context context,final WeldeFenServiceListener listener) {

		Log.d("refreshToken", "TimerTask start");

		String token = Util.getValueFromSharedPreferencesSave(HL_PREFIX_STR
				.concat("accessToken"), context);
		// Only a missing token returns early, and the listener is not called.
		if (token == null) {
			return;
		}

		Bundle params = new Bundle();
		params.putString("accessToken", token);

		try {
			String result = Util.openUrl(MEMBER_INFO_URL,"get",params);

			// An empty response also ends here with no listener call.
			if(null == result || result.trim().length() <=0) {
				return ;
			}
			JSONObject jsonObj = new JSONObject(result);
			String code = jsonObj.getString("errorCode");
			if ("0".equalsIgnoreCase(code)) {// OK
				String mtoken = jsonObj.getString("accessToken");
				String memberId = jsonObj.getString("userId");
				String mnickname = jsonObj.getString("nickName");
				String musername = jsonObj.getString("screenName");

		        // On success the server's fresh token and profile overwrite the saved values, and
		        // the listener gets a UserInfo built from the raw response.
		        Bundle bundle = new Bundle();
		        bundle.putString(HL_PREFIX_STR.concat("accessToken"), mtoken);
		        bundle.putString(HL_PREFIX_STR.concat("userId"), memberId);
		        bundle.putString(HL_PREFIX_STR.concat("screenName"), musername);
		        bundle.putString(HL_PREFIX_STR.concat("nickName"), mnickname);
		        Util.sharedPreferencesSave(bundle, context);
				
				if(null != listener ) {
	        		listener.onComplete(new UserInfo(result));
	        	}
			} else {
				if(null != listener ) {
	        		listener.onWeldeFenError(new WeldeFenMobilePlatError(code,Integer.valueOf(code),jsonObj.getString("errorMsg")));
	        	}
			}
		} catch (MalformedURLException e) {
			// Each kind of failure is logged and passed to onError, and the saved values stay as
			// they were.
			Log.d("WeldeFen", e.getMessage());
			if(null != listener ) {
        		listener.onError(new Error(e.getMessage()));
        	}
		} catch (IOException e) {
			Log.d("WeldeFen", e.getMessage());
			if(null != listener ) {
        		listener.onError(new Error(e.getMessage()));
        	}
		} catch (JSONException e) {
			Log.d("WeldeFen", e.getMessage());
			if(null != listener ) {
        		listener.onError(new Error(e.getMessage()));
        	}
		}
	}
	
    /**
     * Handles navigation inside the login WebView. It shows a progress dialog while a page loads,
     * and turns the redirect, cancel and load-error cases into listener calls, each followed by
     * dismissing the dialog.
     */
    private class DJWebViewClient extends WebViewClient {

    	private WeldeFenDialogListener listener;
    	private Dialog dialog;
        private String appId;
        private String appKey;
        private ProgressDialog progressDialog;

		public DJWebViewClient(WeldeFenDialogListener listener,Dialog dialog) {
			this.listener = listener;
			this.dialog = dialog;
			// Created once and reused for every page: onPageStarted shows it and onPageFinished
			// hides it.
			progressDialog = new ProgressDialog(dialog.getContext());
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage("加载中...");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The result is always true, since process() also returns true, so the WebView never
			// loads a URL by itself; ordinary links are loaded through view.loadUrl below.
			boolean flag = true;
			super.shouldOverrideUrlLoading(view, url);
			// Because this is a prefix match, a redirect with a query string, such as REDIRECT_URI
			// + "?accessToken=...", still reaches process().
			if(url.startsWith(REDIRECT_URI)) {
				flag = process(view,url);
			} else if(url.startsWith(CANCEL_URI)) {
				listener.onCannel();
				dialog.dismiss();
			} else {
				view.loadUrl(url);
			}
			return flag;
		}

		private boolean process(WebView view,String url) {
			Bundle values = Util.parseUrl(url);
			String error = values.getString("errorCode");
			// An absent errorCode counts as success; the parsed values are saved before the
			// service starts and before the listener is called.
			if (error == null) {
				Bundle bundle = new Bundle();
				bundle.putString(HL_PREFIX_STR.concat("accessToken"),values.getString("accessToken"));
				bundle.putString(HL_PREFIX_STR.concat("userId"),values.getString("userId"));
				bundle.putString(HL_PREFIX_STR.concat("nickName"),values.getString("nickName"));
				bundle.putString(HL_PREFIX_STR.concat("screenName"),values.getString("screenName"));
				bundle.putString(HL_PREFIX_STR.concat("objId"),values.getString("objId"));
				
		        Util.sharedPreferencesSave(bundle, view.getContext());
		        
				// Starts the service only when it is not already running, passing appId and appKey
				// as extras.
				if(!Util.isServiceRunning(view.getContext(), WeldeFenService.class.getName())) {
					Intent i = new Intent(view.getContext(), WeldeFenService.class);
					i.putExtra("appId",appId);
					i.putExtra("appKey",appKey);
					view.getContext().startService(i );
				} 
				listener.onComplete(new UserInfo(values));
			} else if(error.equalsIgnoreCase("100")) {
				listener.onCannel();
			} else {
				listener.onWeldeFenError(new WeldeFenMobilePlatError(error));
			}
			// Dismissed in every branch, after the listener has been called.
			dialog.dismiss();
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d("WeldeFen", "[description:"+description+"]"+" [errorCode:"+errorCode+"]"+" [failingUrl:"+failingUrl+"]");
			// The failure is passed on with the description as the message plus the code and the
			// failing URL, and then the dialog closes.
			listener.onError(new WeldeFenDialogError(description, errorCode, failingUrl));
			dialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressDialog.dismiss();
		}
    }

}
