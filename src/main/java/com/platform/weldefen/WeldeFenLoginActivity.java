/*
 * Signs a user in with an account name and password, then stores the returned session so later
 * code can use it. The login button checks the fields, shows a progress dialog and calls the web
 * API on a new thread. That thread posts the JSON result, or the ServiceException it caught, to
 * mHandler. The handler runs on the thread that built the activity, and there it saves the user
 * through UserService, raises Pay_Events.onLoginSuccess and closes the screen. initData fills both
 * fields from an auto-login or cached user, so it needs initView to have assigned the views first.
 */
package com.platform.weldefen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.weldefen.android.ActivityBase;
import com.weldefen.user.UserService;
import com.weldefen.utils.WeldeFenContext;
import com.weldefen.utils.JSONUtils;
import com.weldefen.utils.MD5;
import com.weldefen.utils.StringUtils;
import com.weldefen.web.ServiceException;
import com.weldefen.web.WebApi;
import com.platform.RUtils;
import com.platform.base.Pay_Events;
import com.platform.base.UserInfo;

import org.json.JSONObject;

public class WeldeFenLoginActivity extends ActivityBase {
  
	AutoCompleteTextView tvAccount;
  EditText etPassword;

  Button btnLogin;
  Button btnRegister;
  
  /**
   * Read once when the activity is built; the worker thread started by the login button calls it.
   */
  WebApi api= WeldeFenContext.instance().getWebApi();
  
  private Handler mHandler;
  /**
   * Holds the single progress dialog on screen, or null when none is shown; closeProgress and the
   * login click are the only places that change it.
   */
  private ProgressDialog mProgress = null;
 
  public WeldeFenLoginActivity(){
    // A Handler built with no arguments is bound to the Looper of the constructing thread, so
    // messages sent from the worker thread run here and can touch views and finish the activity.
    mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        try {
          closeProgress();
          switch (msg.what) {
          // what 1 carries the login response, to which the worker added screenName and the raw
          // passwd.
          case 1: {
            JSONObject json = (JSONObject) msg.obj;
            String accessToken = JSONUtils.getString(json, "accessToken");
            String nickName = JSONUtils.getString(json, "nickName");
            String screenName = JSONUtils.getString(json, "screenName");
            String password = JSONUtils.getString(json, "passwd");
            UserInfo userInfo = new UserInfo(screenName, accessToken);
            userInfo.setUid(screenName);
            userInfo.setNickName(nickName);
            // Both the MD5 hash and the raw password are kept; initData later puts the raw one
            // back into the password field.
            userInfo.setPwd(MD5.encode(password));
            userInfo.setOrigPassWord(password);
            UserService.instance().setUserInfo(userInfo);
            UserService.instance().saveToPreference(userInfo);
            //登陆成功事件回调
            Pay_Events.onLoginSuccess(userInfo);
            closeProgress();
            finish();
          } break;
          // what 0 carries the ServiceException; any value other than 200 gets the generic
          // system-error text.
          case 0:{
            ServiceException e = (ServiceException) msg.obj;
            int code = e.getValue();
            // 200: account not found
            if(code == 200){
              tvAccount.setError(getResources().getString(
                  RUtils.getStringId("hl_account_login_not_found")));
            }else{
              tvAccount.setError(getResources().getString(
                  RUtils.getStringId("hl_account_register_system_error")));
            }
            tvAccount.requestFocus();
          } break;
          }
          // Any exception in this handler is printed and dropped, so a bad message cannot escape
          // into the Looper.
          super.handleMessage(msg);
        }catch(Exception e){
          e.printStackTrace();
        }
      }
    };
	}
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(RUtils.getLayoutId("hl_account_login_portrait"));
  }
  @Override
	public void initView() {
    tvAccount = (AutoCompleteTextView) findViewById(RUtils.getViewId("hl_account_login_account"));
    etPassword = (EditText) findViewById(RUtils.getViewId("hl_account_login_password"));
    btnLogin = (Button) findViewById(RUtils.getViewId("hl_account_login"));
    btnRegister = (Button) findViewById(RUtils.getViewId("hl_account_login_reg"));
 	}

	@Override
	public void release() {
	}
	/**
	 * Clearing the field makes a second call do nothing, and lets the next click create a fresh
	 * dialog.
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
      @Override
      public void onClick(View v) {
        // Both values are trimmed, so "   " counts as empty; the name is checked first, so only
        // one field shows an error at a time.
        final String screenName = tvAccount.getEditableText().toString().trim();
        final String password = etPassword.getEditableText().toString().trim();
        if (StringUtils.isEmpty(screenName)) {
          tvAccount.setError(getResources().getString(
              RUtils.getStringId("hl_account_login_input_username")));
          tvAccount.requestFocus();
        }else if(StringUtils.isEmpty(password)){
          etPassword.setError(getResources().getString(
              RUtils.getStringId("hl_account_login_input_password")));
          etPassword.requestFocus();
        }else {
          // Any earlier dialog is dismissed before the reference is replaced; otherwise it would
          // stay on screen with nothing left to close it.
          closeProgress();
          mProgress = showProgress(WeldeFenLoginActivity.this, "", getResources().getString(
                  RUtils.getStringId("hl_auto_login_tip")), false, true);
          new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                // The network call runs off the UI thread and receives only the MD5 of the
                // password; the raw values are added to the result for the handler.
                JSONObject result = api.login(screenName, MD5.encode(password));
                JSONUtils.put(result, "screenName", screenName);
                JSONUtils.put(result, "passwd", password);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
              } catch (ServiceException ex) {
                ex.printStackTrace();
                Message msg = new Message();
                msg.what = 0;
                msg.obj = ex;
                mHandler.sendMessage(msg);
              }
            }
          }).start();
        }
      }
    });
    // Opens the register screen and finishes this one, so going back does not return here.
    btnRegister.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent=new Intent(WeldeFenLoginActivity.this,WeldeFenRegisterActivity.class);
        startActivity(intent);
        finish();
      }
    });
  }
  @Override
  public void initData() {
    // The auto-login user wins; the cached session user is only a fallback, and if both are null
    // the fields stay empty.
    UserInfo user = UserService.instance().autoLogin();
    if (user == null) {
      user = WeldeFenContext.instance().getUserSession().buildCachedUserInfoForce();
    }
    if (user != null) {
      tvAccount.setText(user.getUid());
      etPassword.setText(user.getOrigPassWord());
    }
  }
}
