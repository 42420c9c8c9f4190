/*
 * Entry point of the login flow. The constructor stores the context, layout and a new LoginFile in
 * static fields that other classes read, creates the handler and constructs the
 * CommonProgressDialog. doLogin only posts message 0 to that handler, and doLogout records a
 * logout and then posts the same message. startLogin chooses the first-login page, the history
 * page, or an automatic login. The automatic login rebuilds ClassStore.accessToken from the saved
 * record and hands off to the local, sina or tencent request chain.
 */
package com.qualelio.outInterface;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.qualelio.common.CommonProgressDialog;
import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.loginListener.SinaAuthDialogListener;
import com.qualelio.loginListener.TencentAuthDialogListener;
import com.qualelio.url.LocalUserId;
import com.qualelio.url.SinaNick;
import com.qualelio.url.TencentNick;
import com.qualelio.view.FirstLoginGamePage;
import com.qualelio.view.LoginHistoryPage;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.TencentWeibo;
import com.weibo.android.Weibo;

public class LoginModule {

	private static final String TAG = "LoginModule";
	private View loginView;
	private EditText usernameEditText;
	private Button okButton;
	private static LoginHandler mHandler;
	public static Context context;
	public static LoginFile loginFile;
	public static RelativeLayout layout;

	/**
	 * 构造函数
	 */
	public LoginModule(Context context, RelativeLayout layout) {
		// These statics are overwritten by each new instance; LoginInfo reads loginFile,
		// ShareWeibo reads context, and SinaNick and TencentNick pass loginFile to their dialog
		// listeners.
		LoginModule.context = context;
		LoginModule.layout = layout;
		mHandler = new LoginHandler(this);
		loginFile = new LoginFile(context);
		// 构造进度对话框，供登录请求使用
		new CommonProgressDialog(context);
	}

	/**
	 * 登录函数
	 */
	public static void doLogin() {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = null;
		// mHandler is only assigned in the constructor, so a LoginModule must exist before this is
		// called or it throws NullPointerException.
		mHandler.sendMessage(msg);
	}

	/**
	 * 注销函数
	 */
	public static void doLogout() {
		try {
			// The logout is recorded first so that startLogin, once reached, sees getIsLogout()
			// true and shows the history page instead of auto-login; if addLogout throws, doLogin
			// is skipped and the exception is only printed.
			loginFile.addLogout();
			doLogin();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * 登陆对话框
	 */
	public void startLogin() {
		// Any exception in this decision is printed and swallowed, so no page is shown and no
		// request starts.
		try {
			// 调用时判断是否为第一次调用登录
			if (loginFile.getIsFirstLogin()) {
				FirstLoginGamePage firstLoginGamePage = new FirstLoginGamePage(
						context, layout, loginFile);
				firstLoginGamePage.showFirstLoginGame();
			} else {
				// 不是第一次，则判断是否注销
				if (loginFile.getIsLogout()) {
					// 点过注销调用登录
					LoginHistoryPage loginHistoryPage = new LoginHistoryPage(
							context, layout, loginFile);
					loginHistoryPage.showLoginHistory();
				} else {
					// 不是第一次，没有注销动作，执行自动登录
					String plat = loginFile.getNowUserPlat();
					// The saved token, expiry and uid go into a fresh token in
					// ClassStore.accessToken, which HeadUrl and SinaUserId later read; its plat
					// tells HeadUrl which platform to query.
					String access_token = loginFile.getNowUserAccess_token();
					Long expiresTime = loginFile.getNowUserExpiresTime();
					String nowuid = loginFile.getNowUserUid();
					ClassStore.accessToken = new Oauth2AccessToken(
							access_token, "0", nowuid);
					ClassStore.accessToken.setExpiresTime(expiresTime);
					ClassStore.accessToken.setPlat(plat);
					// 如果是本地
					if ("local".equals(plat)) {
						// Local accounts have no token to validate; the dialog shown here is
						// dismissed in LocalUserId.onComplete.
						CommonProgressDialog.progressDialog.show();
						LocalUserId localUserId = new LocalUserId(context,
								layout);
						localUserId.fetchUserid();
					}
					// The three checks test distinct strings, so at most one branch runs; an
					// unknown plat builds the token and does nothing else.
					if ("sina".equals(plat)) {
						// A session the token reports as valid goes straight to the nickname
						// request; otherwise the user re-authorizes through the SDK dialog, and
						// its listener takes over.
						if (ClassStore.accessToken.isSessionValid()) {
							SinaNick sinaNick = new SinaNick(context, layout);
							sinaNick.fetchNick();
						} else {
							Weibo weibo = Weibo.getInstance(
									LoginParams.sinaAppKey,
									LoginParams.sinaRedirectUrl);
							weibo.authorize(context,
									new SinaAuthDialogListener(context, layout,
											loginFile));
						}
					}
					// Same pattern as sina, using TencentNick and the tencent app key and redirect
					// URL.
					if ("tencent".equals(plat)) {
						if (ClassStore.accessToken.isSessionValid()) {
							TencentNick tencentNick = new TencentNick(context,
									layout);
							tencentNick.fetchNick();
						} else {
							TencentWeibo tencentWeibo = TencentWeibo
									.getInstance(LoginParams.tencentAppKey,
											LoginParams.tencentRedirectUrl);
							tencentWeibo.authorize(context,
									new TencentAuthDialogListener(context,
											layout, loginFile));
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

}
