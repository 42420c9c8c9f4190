/*
 * A single static slot, null until something assigns it, which the share and profile requests read
 * directly.
 */
package com.qualelio.data;

import com.weibo.android.Oauth2AccessToken;

/**
 * 当前登录或分享所用的令牌（新浪或腾讯），各页面与请求类共用
 */
public class ClassStore {
	public static Oauth2AccessToken accessToken;
}
