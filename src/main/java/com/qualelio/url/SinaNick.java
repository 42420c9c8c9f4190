/*
 * Second step of sina auto-login: fetchNick asks UserInfo for the profile with this object as
 * listener. A reply without error_code yields screen_name, which goes to SinaUserId to resolve the
 * account id. A reply carrying error_code, an IO failure or an SDK error opens the sina authorize
 * dialog instead, and its SinaAuthDialogListener takes over. Every callback moves to the UI
 * thread, so context must be an Activity.
 */
package com.qualelio.url;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.qualelio.common.CommonJson;
import com.qualelio.loginListener.SinaAuthDialogListener;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.LoginParams;
import com.weibo.android.Weibo;
import com.weibo.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * 根据新浪用户的数据获取昵称
 * 
 */
public class SinaNick implements RequestListener {
    private Context context;
    private RelativeLayout relativeLayout;

    public SinaNick(Context context, RelativeLayout relativeLayout) {
        this.context = context;
        this.relativeLayout = relativeLayout;
    }

    public void fetchNick() {
        UserInfo userInfo = new UserInfo(this,
                context);
        userInfo.fetchUserInfo();
    }

    @Override
    public void onComplete(final String response) {
        ((Activity) context).runOnUiThread(new Runnable() {
         public void run() {
                 CommonJson commonJson = new CommonJson();
                 String error_code = commonJson.doJson(response,
                 "error_code");
                 // Any error_code value forces re-authorization rather than an error report; only
                 // an empty or null one continues.
                 if (("".equals(error_code)) || (error_code == null)) {
                 // screen_name is passed on unchecked and becomes the nickname stored with the
                 // login record.
                 String nick = commonJson.doJson(response, "screen_name");
                SinaUserId sinaUserId = new SinaUserId(context, relativeLayout,
                nick);
                 sinaUserId.fetchUserid();
                 } else {
                 Weibo weibo = Weibo.getInstance(
                 LoginParams.sinaAppKey,
                 LoginParams.sinaRedirectUrl);
                 // The listener receives LoginModule.loginFile, so a LoginModule must have been
                 // constructed.
                 weibo.authorize(context, new SinaAuthDialogListener(
                 context, relativeLayout, LoginModule.loginFile));
                 }
                 }
         });
    }

    /**
     * A network failure is handled like a rejected token: the user is sent to the authorize
     * dialog.
     */
    @Override
    public void onIOException(IOException e) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey,
                LoginParams.sinaRedirectUrl);
                weibo.authorize(context, new SinaAuthDialogListener(context,
                relativeLayout, LoginModule.loginFile));
            }
        });

    }

    /**
     * SDK errors recover the same way.
     */
    @Override
    public void onError(WeiboException e) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey,
                LoginParams.sinaRedirectUrl);
                weibo.authorize(context, new SinaAuthDialogListener(context,
                relativeLayout, LoginModule.loginFile));
            }
        });
    }
}
