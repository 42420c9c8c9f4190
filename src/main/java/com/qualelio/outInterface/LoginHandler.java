/*
 * The handler is bound to the main looper, so startLogin runs on the UI thread whichever thread
 * sent the message; any what other than 0 is ignored.
 */
package com.qualelio.outInterface;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在主线程上处理登录消息：what = 0 打开登录流程
 */
class LoginHandler extends Handler {
	private LoginModule loginModule;

	LoginHandler(LoginModule loginModule) {
		super(Looper.getMainLooper());
		this.loginModule = loginModule;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			loginModule.startLogin();
		}
	}
}
