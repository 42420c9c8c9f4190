/*
 * fetchUserInfo picks its endpoint from the shared token's platform. "tencent" selects Tencent's
 * user/info with its OAuth 2 extras, and any other value selects Sina's users/show by uid. Both
 * are GET requests run by AsyncWeiboRunner, and the answer goes to the listener given at
 * construction.
 */
package com.qualelio.url;

import android.content.Context;

import com.qualelio.common.CommonUtil;
import com.qualelio.data.ClassStore;
import com.qualelio.outInterface.LoginParams;
import com.weibo.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

/**
 * 取当前令牌用户的资料（新浪 users/show，腾讯 user/info），结果交给 listener
 */
public class UserInfo {
	private RequestListener listener;
	private Context context;

	public UserInfo(RequestListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	public void fetchUserInfo() {
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", ClassStore.accessToken.getToken());
		// Putting the constant first means a null platform does not throw and takes the Sina
		// branch.
		if ("tencent".equals(ClassStore.accessToken.getPlat())) {
			params.add("oauth_consumer_key", LoginParams.tencentAppKey);
			params.add("openid", ClassStore.accessToken.getUid());
			params.add("clientip", new CommonUtil(context).fetchIP());
			params.add("oauth_version", "2.a");
			params.add("format", "json");
			AsyncWeiboRunner.request("https://open.t.qq.com/api/user/info", params, "GET", listener);
		} else {
			params.add("uid", ClassStore.accessToken.getUid());
			AsyncWeiboRunner.request("https://api.weibo.com/2/users/show.json", params, "GET", listener);
		}
	}
}
