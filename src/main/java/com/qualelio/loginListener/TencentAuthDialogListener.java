/*
 * Handles the result of a tencent login authorization. On success it builds a token whose uid slot
 * holds the bundle's openid, tags it with the platform tencent, and stores it in
 * ClassStore.accessToken. It then passes the context, the layout and the nick from the bundle to
 * TencentUserId.fetchUserid. Failures show a long toast and run CommonErroDo.doErro; no progress
 * dialog is touched in this class.
 */
package com.qualelio.loginListener;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualelio.common.CommonErroDo;
import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.url.TencentUserId;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.WeiboAuthListener;
import com.weibo.android.WeiboDialogError;
import com.weibo.android.WeiboException;

/**
* 腾讯授权的监听器，授权成功后保存accessToken，并获取userid
*/
public class TencentAuthDialogListener implements WeiboAuthListener{

    private Context context;
    private RelativeLayout relativeLayout;

    public TencentAuthDialogListener(Context context,RelativeLayout relativeLayout,LoginFile loginFile){
        this.context=context;
        this.relativeLayout=relativeLayout;
    }

    @Override
    public void onComplete(Bundle values) {
        String token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        // The token's uid slot is filled from the openid key, not from uid.
        String uid=values.getString("openid");
        // The nick comes straight from the authorization bundle and is passed on to TencentUserId;
        // it is null if the key is absent.
        String nick=values.getString("nick");
        ClassStore.accessToken = new Oauth2AccessToken(token, expires_in,uid);
        // The platform tag must be set after the shared token is replaced, since it applies to the
        // object now held in ClassStore.
        ClassStore.accessToken.setPlat("tencent");
        /*
         * 登录成功了，开始读取userid
         */
        final TencentUserId tencentUserId=new TencentUserId(context,relativeLayout,nick);
        tencentUserId.fetchUserid();
    }

    /*
     * 授权出错时提示并进行出错处理
     */
    @Override
    public void onError(WeiboDialogError e) {
        // Failures show a toast and run the common error handling (which dismisses the dialog).
        Toast.makeText(context.getApplicationContext(),
                "网络异常，请检查您的网络。", Toast.LENGTH_LONG).show();
        CommonErroDo commonErroDo=new CommonErroDo(context, relativeLayout);
        commonErroDo.doErro();
    }

    @Override
    public void onCancel() {
        // Cancelling runs the same error handling as a failed request, so the caller recovers the
        // same way in both cases.
        Toast.makeText(context.getApplicationContext(), "Auth cancel",
                Toast.LENGTH_LONG).show();
        CommonErroDo commonErroDo=new CommonErroDo(context, relativeLayout);
        commonErroDo.doErro();
    }

    @Override
    public void onWeiboException(WeiboException e) {
        // The exception's message is added to the toast text before the common error handling
        // runs.
        Toast.makeText(context.getApplicationContext(),
                "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        CommonErroDo commonErroDo=new CommonErroDo(context, relativeLayout);
        commonErroDo.doErro();
    }

}
