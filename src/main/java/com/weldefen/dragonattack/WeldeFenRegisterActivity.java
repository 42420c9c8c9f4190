/*
 * A registration screen that mirrors WeldeFenLoginActivity. It checks that the account and
 * password are non-empty and at least six characters long, then calls createAccount on a worker
 * thread with the MD5 of the password. The JSON reply or the ServiceException goes through
 * mHandler to the main thread. On success, it stores the UserInfo, finishes, and fires
 * LoginEvent.onLoginSuccess with newUser set; on failure, it maps the service code to an error on
 * the account field. The login button swaps back to WeldeFenLoginActivity and finishes this one.
 */
package com.weldefen.dragonattack;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.weldefen.web.ServiceException;
import com.weldefen.web.WebApiImpl;
import com.platform.base.LoginEvent;
import com.weldefen.user.LoginInfo;
import com.platform.base.UserInfo;
import com.weldefen.user.UserService;
import com.weldefen.utils.JSONUtils;
import com.weldefen.utils.MD5;
import com.platform.RUtils;
import com.weldefen.utils.StringUtils;
import com.weldefen.android.ActivityBase;

import org.json.JSONObject;

public class WeldeFenRegisterActivity extends ActivityBase {
	AutoCompleteTextView tvAccount;
	EditText etPassword;
	Button btnLogin;
	Button btnRegister;
	/**
	 * At most one progress dialog is shown; each new attempt replaces the old one.
	 */
	private ProgressDialog mProgress = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RUtils.getLayoutId("hl_account_register"));

	}
	
	@Override
	public void initView() {
		tvAccount = (AutoCompleteTextView) findViewById(RUtils.getViewId("hl_account_register_account"));
		etPassword = (EditText) findViewById(RUtils.getViewId("hl_account_register_password"));

		btnLogin = (Button) findViewById(RUtils.getViewId("hl_account_login"));
		btnRegister = (Button) findViewById(RUtils.getViewId("hl_account_register"));
	}

	@Override
	public void release() {

	}

	/**
	 * Clears the field after dismissing, so calling it twice does nothing; any exception from
	 * dismiss is printed and swallowed.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initEvent() {
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WeldeFenRegisterActivity.this, WeldeFenLoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both values are trimmed, so all the length checks below count characters without
				// leading or trailing spaces.
				final String screenName = tvAccount.getEditableText().toString().trim();
				final String password = etPassword.getEditableText().toString().trim();
				if (StringUtils.isEmpty(screenName)) {
					tvAccount.setError(getResources().getString(RUtils.getStringId("hl_account_login_input_username")));
					tvAccount.requestFocus();
				} else if (StringUtils.isEmpty(password)) {
					etPassword.setError(getResources().getString(RUtils.getStringId("hl_account_login_input_password")));
					etPassword.requestFocus();
				} else if (screenName.length() < 6) {
					tvAccount.setError(getResources().getString(RUtils.getStringId("hl_account_check")));
					tvAccount.requestFocus();
				} else if (password.length() < 6) {
					etPassword.setError(getResources().getString(RUtils.getStringId("hl_password_null")));
					etPassword.requestFocus();
				} else {
					// Any earlier progress dialog is closed first, so repeated taps leave only one
					// on screen.
					closeProgress();
					mProgress = ActivityBase.showProgress(WeldeFenRegisterActivity.this, "", getResources().getString(RUtils.getStringId("hl_auto_register_tip")), false, true);
					new Thread(new Runnable() {
						public void run() {
							try {
								// The screen name is passed as both the first and fourth
								// arguments, the other two are null, and only the MD5 of the
								// password is sent.
								JSONObject json = WebApiImpl.instance().createAccount(screenName, MD5.encode(password), null, screenName, null);
								// The plain screen name and password are added after the call so
								// that UserInfo can be built from the reply.
								JSONUtils.put(json, "screenName", screenName);
								JSONUtils.put(json, "passwd", password);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = json;
								mHandler.sendMessage(msg);
							} catch (ServiceException e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = 0;
								msg.obj = e;
								mHandler.sendMessage(msg);
							}
						}
					}).start();
				}
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so the worker thread's messages are handled
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				closeProgress();
				switch (msg.what) {
				case 0:
					ServiceException error = (ServiceException) msg.obj;
					// Code 228 shows the name-in-use message, any code of 500 or more shows the
					// character message (503 takes this branch), and the rest show the system
					// error.
					if (error.getValue() == 228) {
						tvAccount.setError(getResources().getString(RUtils.getStringId("hl_account_register_user_already_inuse")));
					} else if (error.getValue() >= 500) {
						tvAccount.setError(getResources().getString(RUtils.getStringId("hl_account_register_has_leagel_char")));
					} else {
						tvAccount.setError(getResources().getString(RUtils.getStringId("hl_account_register_system_error")));
					}
					tvAccount.requestFocus();
					break;
				case 1:
					JSONObject json = (JSONObject) msg.obj;
					UserInfo userInfo = new UserInfo(json);
					UserService.instance().setUserInfo(userInfo);
					UserService.instance().saveToPreference(userInfo);
					closeProgress();
					finish();
					// passwd is swapped for its MD5 after UserInfo has taken the plain value, so
					// listeners see the digest.
					JSONUtils.put(json, "passwd", MD5.encode(userInfo.getPassword()));
					// The newUser flag is what sets this success apart from the one raised by
					// WeldeFenLoginActivity.
					JSONUtils.put(json, "newUser", true);
					LoginEvent.onLoginSuccess(new LoginInfo(json));
					break;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
