/*
 * Final step of sina login. fetchUserid builds a login URL from "sina" plus the token's uid, runs
 * sendGet on a new thread and hands the body to onComplete, which continues on the UI thread.
 * There it closes the progress dialog and parses user_id and session. On failure it shows a toast
 * and calls CommonErroDo. On success it saves a sina login record with the nickname and token
 * data, updates the stored flags and reports userid and session to the context, which must
 * implement RedirectListener.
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
import com.qualelio.data.AccountParams;
import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.RedirectListener;
import com.weibo.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 根据新浪用户的uid取用户id
 * 
 */
public class SinaUserId implements RequestListener {
    private Context context;
    private RelativeLayout relativeLayout;
    private String nick;
    private LoginFile loginFile;

    public SinaUserId(Context context, RelativeLayout relativeLayout, String nick) {
        this.context = context;
        this.loginFile = new LoginFile(context);
        this.relativeLayout = relativeLayout;
        this.nick = nick;
    }

    public void fetchUserid() {
        Thread task = new Thread() {
            public void run() {
                String result = "";
                // The uid comes from the token set during auto-login or authorization. Example:
                // uid 123 gives getLoginParams("sina123"), and AccountParams decides the resulting
                // URL.
                String uid = ClassStore.accessToken.getUid();
                String url = "";
                try {
                    // An empty or null uid skips the request and passes an empty body, which
                    // onComplete reports as a network error.
                    if (!"".equals(uid) && uid != null) {
                        url = AccountParams.getLoginParams("sina"
                                + ClassStore.accessToken.getUid());
                        CommonHttpGet httpGet = new CommonHttpGet();
                        result = httpGet.sendGet(url);
                        // Called from the worker thread; onComplete posts its own work to the UI
                        // thread.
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

            @Override
            public void run() {
                CommonErroDo commonErroDo = new CommonErroDo(context, relativeLayout);
                if (CommonProgressDialog.progressDialog.isShowing()) {
                    CommonProgressDialog.progressDialog.dismiss();
                }
                CommonProgressDialog.progressDialog.dismiss();
                // The marker "exp" or an empty body, as from a missing uid, counts as a network
                // failure.
                if ("exp".equals(response) || "".equals(response)) {
                    Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
                    commonErroDo.doErro();
                } else {
                    CommonJson commonJson = new CommonJson();
                    String userid = commonJson.doJson(response, "user_id");
                    String session = commonJson.doJson(response, "session");
                    // A user_id read as empty also fails; session is not checked and may be empty
                    // in the reported map.
                    if ("".equals(userid)) {
                        Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
                        commonErroDo.doErro();
                    } else {
                        // 登陆记录中加入用户的信息
                        loginFile.addLoginRecord("sina", nick, userid,
                                ClassStore.accessToken.getToken(),
                                ClassStore.accessToken.getUid(),
                                ClassStore.accessToken.getExpiresTime());
                        // 更新本地是否注销了：false,不从注销的页面登陆
                        loginFile.updataIsLogout();
                        // ClassStore.accessToken is left as it is here, unlike the local flow,
                        // which replaces it with an empty local token.
                        Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                        // The cast below requires the context to implement RedirectListener, as in
                        // LocalUserId.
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
