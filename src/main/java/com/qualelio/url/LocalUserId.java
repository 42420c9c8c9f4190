/*
 * Logs in a device-local account. fetchUserid builds a login URL from the device udid through
 * AccountParams, runs sendGet on a new thread and passes the body to onComplete. On the UI thread,
 * onComplete closes the progress dialog, parses user_id and session, and either shows a toast and
 * calls CommonErroDo or completes the login. Completing saves a local login record, sets an empty
 * local token in ClassStore.accessToken, updates the stored flags and reports userid and session
 * to the context, which must implement RedirectListener.
 */
package com.qualelio.url;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualelio.common.CommonErroDo;
import com.qualelio.common.CommonHttpGet;
import com.qualelio.common.CommonJson;
import com.qualelio.common.CommonProgressDialog;
import com.qualelio.common.CommonUtil;
import com.qualelio.data.AccountParams;
import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.RedirectListener;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取本地登陆的用户ID
 * 
 */
public class LocalUserId implements RequestListener {
    private Context context;
    private RelativeLayout relativeLayout;
    private LoginFile loginFile;

    public LocalUserId(Context context, RelativeLayout relativeLayout) {
        this.context = context;
        this.loginFile = new LoginFile(context);
        this.relativeLayout = relativeLayout;
    }

    public void fetchUserid() {
        Thread task = new Thread() {
            public void run() {
                CommonUtil commonUtil = new CommonUtil(context);
                String result = "";
                String udid = commonUtil.fetchUdid();
                String url = AccountParams.getLoginParams(udid);
                try {
                    // An empty or null URL skips the request but still reaches onComplete with an
                    // empty body, which is shown as a network error.
                    if (!"".equals(url) && url != null) {
                        CommonHttpGet httpGet = new CommonHttpGet();
                        result = httpGet.sendGet(url);
                        // Called directly from the worker thread; onComplete posts its own work to
                        // the UI thread.
                        onComplete(result);
                    } else {
                        onComplete(result);
                    }
                } catch (Exception e) {
                }
            }
        };
        task.start();
    }

    @Override
    public void onComplete(final String response) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                CommonErroDo commonErroDo = new CommonErroDo(context, relativeLayout);
                // Dismissed before branching so both the error and success paths close the dialog
                // shown in LoginModule.startLogin.
                CommonProgressDialog.progressDialog.dismiss();
                // The marker "exp" and an empty body are both treated as a network failure.
                if ("exp".equals(response) || "".equals(response)) {
                    Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_LONG).show();
                    commonErroDo.doErro();
                } else {
                    CommonJson commonJson = new CommonJson();
                    String userid = commonJson.doJson(response, "user_id");
                    String session = commonJson.doJson(response, "session");
                    // A user_id read as empty fails the login even if the body came back; session
                    // is not checked and may be empty in the reported map.
                    if ("".equals(userid)) {
                        Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_LONG).show();
                        commonErroDo.doErro();
                    } else {
                        // The local record uses CommonUtil.model as its nickname, with empty token
                        // and uid and expiry 0L.
                        loginFile.addLoginRecord("local", CommonUtil.model, userid, "",
                                "", 0L);
                        // The current account is this local one, as the auto-login sets it.
                        ClassStore.accessToken = new Oauth2AccessToken("", "0", "");
                        ClassStore.accessToken.setPlat("local");
                        // 更新是否登陆过本地登陆了：true，走自动登陆
                        loginFile.updataIsLocalLogined();
                        // 更新本地是否注销了：false,不从注销的页面登陆
                        loginFile.updataIsLogout();
                        Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                        // The cast below throws ClassCastException on the UI thread unless the
                        // context implements RedirectListener.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("userid", userid);
                        map.put("session", session);
                        ((RedirectListener) context).onComplete(map);
                    }
                }
            }
        });

    }

    @Override
    public void onIOException(IOException e) {
    }

    @Override
    public void onError(WeiboException e) {
    }
}
