/*
 * Requests the current user's profile from the platform named in ClassStore.accessToken and
 * reports the avatar URL to a RedirectListener. fetchHeadUrl sends an asynchronous GET with this
 * object as listener. onComplete moves to the UI thread, reads the avatar field for that platform,
 * and calls onComplete with a map under key headUrl or the error callback. Network and SDK
 * failures enter the same path by passing the marker string "exp".
 */
package com.qualelio.url;

import android.app.Activity;
import android.content.Context;

import com.qualelio.common.CommonUtil;
import com.qualelio.data.ClassStore;
import com.qualelio.outInterface.LoginParams;
import com.qualelio.outInterface.RedirectListener;
import com.weibo.android.WeiboException;
import com.weibo.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户的头像地址
 */
public class HeadUrl implements RequestListener {

	private RedirectListener redirectListener;
	private Context context;

	public HeadUrl(Context context, RedirectListener redirectListener) {
		this.context = context;
		this.redirectListener = redirectListener;
	}

	public void fetchHeadUrl() {
		WeiboParameters params = new WeiboParameters();
		// A plat other than sina or tencent sends no request, so the listener is never called.
		if ("sina".equals(ClassStore.accessToken.getPlat())) {
			params.add("access_token",
					ClassStore.accessToken.getToken());
			params.add("uid",
					ClassStore.accessToken.getUid());
			AsyncWeiboRunner.request("https://api.weibo.com/2/users/show.json", params,
					"GET", this);
		} else if ("tencent".equals(ClassStore.accessToken.getPlat())) {
			//腾讯 用户信息请求
			params.add("oauth_consumer_key", LoginParams.tencentAppKey);
			params.add("access_token",	ClassStore.accessToken.getToken());
			params.add("openid", ClassStore.accessToken.getUid());
			params.add("clientip",	new CommonUtil(context).fetchIP());
			params.add("oauth_version", "2.a");
			params.add("format", "json");
			params.add("scop", "all");
			AsyncWeiboRunner.request("https://open.t.qq.com/api/user/info" ,	params,"GET", this);
		}
	}

	@Override
	public void onComplete(final String response) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if ("exp".equals(response)) {
					redirectListener.onErro(1);
				} else {
					String headurl = "";
					// A null or brace-free response skips parsing, leaving headurl empty, and is
					// reported as an error below.
					if (response != null && response.indexOf("{") >= 0) {
						try {
							JSONObject json = new JSONObject(response);
							// The plat is read again here, so it must not change between request
							// and reply. Example: sina reply {"avatar_large":"u"} gives headUrl u;
							// tencent expects {"data":{"head":"u"}}, and a missing data object
							// throws into the catch.
							if ("sina".equals(ClassStore.accessToken.getPlat())) {
								headurl = json.optString("avatar_large");
							} else if ("tencent".equals(ClassStore.accessToken.getPlat())) {
								headurl = json.getJSONObject("data").optString("head");
							} else {
								redirectListener.onErro(1);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							redirectListener.onErro(1);
							return;
						}
					}
					// An empty value, from a missing field or a skipped parse, counts as failure
					// even when the request itself succeeded.
					if ("".equals(headurl)) {
						redirectListener.onErro(1);
					} else {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("headUrl", headurl);
						redirectListener.onComplete(map);
					}
				}
			}
		});
	}

	@Override
	public void onIOException(IOException e) {
		// Every failure is reported with the single code 1, on the UI thread as onComplete's.
		onComplete("exp");
	}

	@Override
	public void onError(WeiboException e) {
		// SDK errors take the same route as IO failures.
		onComplete("exp");
	}
}
