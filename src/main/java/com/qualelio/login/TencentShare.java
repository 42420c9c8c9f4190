/*
 * Posts to Tencent Weibo through AsyncWeiboRunner, which reports to the listener. Both calls build
 * the same OAuth 2 parameters from the shared token, the Tencent app key and the device IP, and
 * the picture call only adds the pic path. ClassStore.accessToken must be set before either call.
 */
package com.qualelio.login;

import android.content.Context;

import com.qualelio.common.CommonUtil;
import com.qualelio.data.ClassStore;
import com.qualelio.outInterface.LoginParams;
import com.weibo.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

/**
 * 发腾讯微博（t/add 文字，t/add_pic 带图），令牌取自 ClassStore.accessToken
 */
public class TencentShare {
	private Context context;

	public TencentShare(Context context) {
		this.context = context;
	}

	public void tencentUpdate(String content, String lat, String lon, RequestListener listener) {
		AsyncWeiboRunner.request("https://open.t.qq.com/api/t/add", params(content, lat, lon), "POST", listener);
	}

	public void tencentUpload(String content, String picPath, String lat, String lon, RequestListener listener) {
		WeiboParameters params = params(content, lat, lon);
		params.add("pic", picPath);
		AsyncWeiboRunner.request("https://open.t.qq.com/api/t/add_pic", params, "POST", listener);
	}

	private WeiboParameters params(String content, String lat, String lon) {
		WeiboParameters params = new WeiboParameters();
		params.add("oauth_consumer_key", LoginParams.tencentAppKey);
		// The token and the openid both come from the shared ClassStore token, so the post goes
		// out under whichever account last set it.
		params.add("access_token", ClassStore.accessToken.getToken());
		params.add("openid", ClassStore.accessToken.getUid());
		params.add("clientip", new CommonUtil(context).fetchIP());
		params.add("oauth_version", "2.a");
		params.add("format", "json");
		params.add("content", content);
		params.add("latitude", lat);
		params.add("longitude", lon);
		return params;
	}
}
