/*
 * Static accessors that read the current user's platform and nickname from the LoginFile held by
 * LoginModule, and start an asynchronous avatar lookup whose result reaches the caller's
 * RedirectListener.
 */
package com.qualelio.outInterface;

import android.content.Context;

import com.qualelio.url.HeadUrl;

public class LoginInfo {

	/**
	 * 获取用户的平台
	 */
	public static String getPlat() {
		// Both getters return an empty string when the read throws, for example before any
		// LoginModule has set loginFile.
		String result = "";
		try {
			result = LoginModule.loginFile.getNowUserPlat();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return result;
	}

	/**
	 * 获取昵称
	 */
	public static String getNick() {
		String result = "";
		try {
			result = LoginModule.loginFile.getNowUserNick();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return result;
	}

	/**
	 * 获取用户的头像图片地址，结果通过回调返回
	 * 
	 * @param context 上下文
	 * @param redirectListener 回调
	 */
	public static void getHeadUrl(Context context,RedirectListener redirectListener) {
		HeadUrl headUrl = new HeadUrl(context, redirectListener);
		headUrl.fetchHeadUrl();
	}

}
