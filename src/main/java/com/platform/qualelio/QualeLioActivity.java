/*
 * Shows a login screen inside this activity's layout, sets the static LoginParams fields before
 * starting the login, and passes the result on to Pay_Events as a success carrying a UserInfo or
 * as a failure.
 */
package com.platform.qualelio;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.platform.RUtils;
import com.platform.base.Pay_Events;
import com.platform.base.UserInfo;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.LoginParams;
import com.qualelio.outInterface.RedirectListener;

import java.util.Map;

public class QualeLioActivity extends Activity implements RedirectListener {
	RelativeLayout relativeLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(RUtils.getLayoutId("first_page"));
		relativeLayout=(RelativeLayout) findViewById(RUtils.getViewId("layout"));
		
		// LoginParams is set through static fields, so these assignments have to run before
		// LoginModule is built and doLogin is called.
		LoginParams.gameId = 76;
		LoginParams.packageName = getPackageName();
		
		LoginParams.sinaAppKey = "YOUR_SINA_APP_KEY";
		LoginParams.sinaAppSecret = "YOUR_SINA_APP_SECRET";
		LoginParams.sinaRedirectUrl = "https://api.weibo.com/oauth2/default.html";
		
		LoginParams.tencentAppKey = "YOUR_TENCENT_APP_KEY";
		LoginParams.tencentAppSecret = "YOUR_TENCENT_APP_SECRET";
		LoginParams.tencentRedirectUrl = "https://api.weibo.com/oauth2/default.html";
		
		//注册登录界面回调接口
		new LoginModule(this, relativeLayout);
		
		LoginModule.doLogin();
	}
	 @Override
		public void onComplete(Map<String, Object> object) {
		    // The result map is read with the keys "session" and "userid", and a value of another
		    // type would throw ClassCastException here. The session is not passed on, and the user
		    // id fills both uid and nickName.
		    String session = (String) object.get("session");
		    String userid = (String) object.get("userid");
		    UserInfo info=new UserInfo();
			info.uid=userid;
			info.nickName=userid;
			Pay_Events.onLoginSuccess(info);
			// The activity closes only on success; on error the module has redrawn its page for
			// another try, so it stays open and the failure goes to Pay_Events.
			finish();
	 }
		@Override
		public void onErro(int code) {
			Pay_Events.onLoginFail();
	 }
}
