/*
 * Finishes a local user's sina share once authorization returns. On success it builds a token from
 * the returned bundle and makes it the shared ClassStore.accessToken. It then saves the token and
 * its expiry through LoginFile so a later shareControl can reuse them, and opens SharePage with
 * the content and picture path it was given. On error, cancel or exception it only shows a long
 * toast; nothing is saved and no page opens.
 */
package com.qualelio.loginListener;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.RedirectListener;
import com.qualelio.view.SharePage;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.WeiboAuthListener;
import com.weibo.android.WeiboDialogError;
import com.weibo.android.WeiboException;

/**
* 本地用户新浪分享授权的监听器，授权成功后保存token和过期时间，并进入分享界面
*/
public class LocalShareSinaDialogListener implements WeiboAuthListener{

    private Context context;
    private RelativeLayout relativeLayout;
    private LoginFile loginFile;
    private String mPicPath = "";
    private String mContent = "";
    private RedirectListener redirectListener;

    /**
     * Every argument is kept only to be used in onComplete; loginFile is the store the new token
     * is written to.
     */
    public LocalShareSinaDialogListener(Context context, RedirectListener redirectListener , RelativeLayout relativeLayout,LoginFile loginFile,String mContent,String mPicPath){
        this.context=context;
        this.relativeLayout=relativeLayout;
        this.loginFile=loginFile;
        this.mContent = mContent;
        this.mPicPath = mPicPath;
        this.redirectListener = redirectListener;
    }

    @Override
    public void onComplete(Bundle values) {
        // Bundle.getString returns null for any of these keys that is missing.
        String token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        String uid=values.getString("uid");
        Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in,uid);
        ClassStore.accessToken = accessToken;
        // The expiry saved is the value the token object reports, not the raw expires_in string;
        // ShareController later turns this Long back into a String when it rebuilds the token.
        Long expiresTime=accessToken.getExpiresTime();
        loginFile.addLocalShareSina(token,expiresTime);
        final SharePage sharePage= new SharePage(context, redirectListener ,relativeLayout,mContent,mPicPath);
        sharePage.showSharePage();
    }
    /*
     * 授权出错时给出提示
     */
    @Override
    public void onError(WeiboDialogError e) {
        // After any failure the stored token is left as it was, so the next shareControl call
        // starts authorization again while that token stays invalid.
        Toast.makeText(context.getApplicationContext(),
                "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
    /*
     * 授权取消时给出提示
     */
    @Override
    public void onCancel() {
        Toast.makeText(context.getApplicationContext(), "Auth cancel",
                Toast.LENGTH_LONG).show();
    }
    /*
     * 授权异常时给出提示
     */
    @Override
    public void onWeiboException(WeiboException e) {
        Toast.makeText(context.getApplicationContext(),
                "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
    }

}
