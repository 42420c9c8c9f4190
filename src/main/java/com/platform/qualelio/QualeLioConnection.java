/*
 * Connects the login screen to the Pay_Connection base: login opens QualeLioActivity over
 * mainActivity, and logout records the logout before opening that screen again. Building a
 * connection also builds a QualeLioListener, which registers itself with Pay_Events.
 */
package com.platform.qualelio;

import android.app.Activity;
import android.widget.Toast;

import com.weldefen.android.ActivityBase;
import com.platform.base.BuyInfo;
import com.platform.base.Pay_Connection;
import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.RedirectListener;

import java.util.Map;

public class QualeLioConnection extends Pay_Connection implements RedirectListener{

	public QualeLioConnection(Activity activity) {
		super(activity);
		
	}

	/**
	 * Built along with the connection, so its constructor registers it with Pay_Events before any
	 * login result is posted.
	 */
	private QualeLioListener listener=new QualeLioListener();
	
	@Override
	public void login() {
		
		ActivityBase.show(mainActivity, QualeLioActivity.class);
	}

	@Override
	public void synPay(BuyInfo info) {
		
		
	}
	
	/**
	 * The screen name, password and token passed in are not used.
	 */
	@Override
	public void logout(String screenName, String passwd, String accessToken) {
		// The login screen finished after signing in: mark the logout and open it again, so
		// it shows the history page.
		new LoginFile(mainActivity).addLogout();
		login();
		Toast.makeText(mainActivity, "注销成功，请重新登录！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onComplete(Map<String, Object> object) {
		
		
	}

	@Override
	public void onErro(int code) {
		
		
	}

	

	
	
}
