/*
 * Creates a new account and then treats the user as signed in, mirroring the login screen. The
 * register button checks both fields: neither may be empty, and each needs at least seven
 * characters after trimming. It then shows a progress dialog and calls createAccount on a new
 * thread. The outcome goes as a Message to mHandler: what 1 for the response JSON, what 0 for a
 * ServiceException. On success the handler stores the user and raises the login-success event; on
 * failure it shows an error on the account field. The login button switches to the login screen
 * instead.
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

public class WeldeFenRegisterActivity extends ActivityBase {
  
	AutoCompleteTextView tvAccount;
  EditText etPassword;

  Button btnLogin;
  Button btnRegister;
  
  /**
   * Read once at construction and used from the worker thread that the register click starts.
   */
  WebApi api= WeldeFenContext.instance().getWebApi();
  
  private Handler mHandler;
  /**
   * Single tracked progress dialog; null whenever none is showing.
   */
  private ProgressDialog mProgress = null;
 
  public WeldeFenRegisterActivity(){
    // The no-argument Handler is bound to the Looper of the thread that builds the activity, so
    // results from the worker thread are handled there.
    mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        try {
          closeProgress();
          switch (msg.what) {
            // what 1 carries the createAccount response with screenName and the raw passwd added
            // by the worker.
            case 1: {
              JSONObject json = (JSONObject) msg.obj;
              String screenName = JSONUtils.getString(json, "screenName");
              String password = JSONUtils.getString(json, "passwd");
              String accessToken = JSONUtils.getString(json, "accessToken");
              String nickName = JSONUtils.getString(json, "nickName");
              UserInfo userInfo = new UserInfo(screenName, accessToken);
              userInfo.setUid(screenName);
              userInfo.setNickName(nickName);
              // Marking the user as new is the only step that differs from the login screen's
              // success path.
              userInfo.setNewUser(1);
              userInfo.setPwd(MD5.encode(password));
              userInfo.setOrigPassWord(password);
              UserService.instance().setUserInfo(userInfo);
              UserService.instance().saveToPreference(userInfo);
              //登陆成功事件回调
              Pay_Events.onLoginSuccess(userInfo);
              finish();
            } break;
            // The error code picks the message: 228 gets the in-use text, 500 and above the
            // hl_account_register_has_leagel_char text, and anything else the system error. For
            // example, 503 takes the second branch and 404 the third.
            case 0:{
              ServiceException e = (ServiceException) msg.obj;
              int code = e.getValue();
              if(code == 228){
                tvAccount.setError(getResources().getString(
                    RUtils.getStringId("hl_account_register_user_already_inuse")));
              }else if(code >= 500){
                tvAccount.setError(getResources().getString(
                    RUtils.getStringId("hl_account_register_has_leagel_char")));
              }else{
                tvAccount.setError(getResources().getString(
                    RUtils.getStringId("hl_account_register_system_error")));
              }
              tvAccount.requestFocus();
            } break;
          }
          // Exceptions here are printed and swallowed so that one failed message does not break
          // the Looper.
          super.handleMessage(msg);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
	}
  
  @Override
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
	 * Nulling the field after dismiss makes repeat calls no-ops.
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
    // Switches to the login screen and finishes this one.
    btnLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(WeldeFenRegisterActivity.this,
            WeldeFenLoginActivity.class);
        startActivity(intent);
        finish();
      }
    });
    btnRegister.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checks run in order: empty name, empty password, short name, short password. Only the
        // first failure is shown. Lengths are measured after trimming, so "abc123" (6) fails with
        // hl_account_check while "abc1234" (7) passes.
        final String screenName = tvAccount.getEditableText().toString().trim();
        final String password = etPassword.getEditableText().toString().trim();
        if (StringUtils.isEmpty(screenName)) {
          tvAccount.setError(getResources().getString(
              RUtils.getStringId("hl_account_login_input_username")));
          tvAccount.requestFocus();
        } else if (StringUtils.isEmpty(password)) {
          etPassword.setError(getResources().getString(
              RUtils.getStringId("hl_account_login_input_password")));
          etPassword.requestFocus();
        } else if(screenName.length()<7){
          tvAccount.setError(getResources().getString(
              RUtils.getStringId("hl_account_check")));
          tvAccount.requestFocus();
        } else if(password.length()<7){
          etPassword.setError(getResources().getString(
              RUtils.getStringId("hl_password_null")));
          etPassword.requestFocus();
        } else {
          // Dismisses any earlier dialog before the field is overwritten, so none is left
          // orphaned.
          closeProgress();
          mProgress = showProgress(WeldeFenRegisterActivity.this, "", getResources().getString(
                  RUtils.getStringId("hl_auto_register_tip")), false, true);
          new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                // Sends the MD5 of the password and passes screenName in two argument positions;
                // the raw values are added to the result so the handler can store them.
                JSONObject result = api.createAccount(screenName,
                    MD5.encode(password), null, screenName, null);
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
  }
}
