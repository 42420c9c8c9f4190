package com.platform.base;

import com.weldefen.user.LoginInfo;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * The shell's own login: the login and register screens tell every listener who signed in.
 */
public class LoginEvent {
	private static LinkedList<LoginListener> mLoginListeners = new LinkedList<LoginListener>();

	public static void add(LoginListener l) {
		mLoginListeners.add(l);
	}

	public static void clear() {
		mLoginListeners.clear();
	}

	public static void onLoginSuccess(LoginInfo loginInfo) {
		for (LoginListener l : mLoginListeners) {
			l.onSuccessed(loginInfo);
		}
	}

	public static interface LoginListener {
		public void onSuccessed(LoginInfo loginInfo);

		public void onFailed(JSONObject props);
	}
}
