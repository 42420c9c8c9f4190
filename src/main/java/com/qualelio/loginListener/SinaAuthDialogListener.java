/*
 * Handles the result of a sina login authorization. On success it builds a token from the bundle,
 * stores it in ClassStore.accessToken, tags it with the platform sina, and passes control to
 * SinaNick.fetchNick with the same context and layout. Each failure path closes the shared
 * progress dialog if it is showing, shows a long toast, and then runs CommonErroDo.doErro. The
 * three failure paths differ only in the toast text.
 */
package com.qualelio.loginListener;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualelio.common.CommonErroDo;
import com.qualelio.common.CommonProgressDialog;
import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.url.SinaNick;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.WeiboAuthListener;
import com.weibo.android.WeiboDialogError;
import com.weibo.android.WeiboException;

/**
* 新浪授权的监听器，授权成功后保存accessToken，并获取昵称
*/
public class SinaAuthDialogListener implements WeiboAuthListener{

    private Context context;
    private RelativeLayout relativeLayout;

    public SinaAuthDialogListener(Context context,RelativeLayout relativeLayout,LoginFile loginFile){
        this.context=context;
        this.relativeLayout=relativeLayout;
    }

    @Override
    public void onComplete(Bundle values) {
        String token = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        String uid=values.getString("uid");
        ClassStore.accessToken = new Oauth2AccessToken(token, expires_in,uid);
        // setPlat acts on the object just placed in ClassStore, so it must come after the
        // assignment above.
        ClassStore.accessToken.setPlat("sina");
        // From here SinaNick carries the flow on; this listener does nothing more after fetchNick.
        final SinaNick sinaNickListener=new SinaNick(context,relativeLayout);
        sinaNickListener.fetchNick();
    }
    /*
     * 授权出错时关闭进度框，提示并进行出错处理
     */
    @Override
    public void onError(WeiboDialogError e) {
        // Checking isShowing first avoids dismissing a dialog that is not open; it expects
        // CommonProgressDialog.progressDialog to be non-null.
        if (CommonProgressDialog.progressDialog.isShowing()) {
            CommonProgressDialog.progressDialog.dismiss();
        }
        Toast.makeText(context.getApplicationContext(),
                "网络异常，请检查您的网络。", Toast.LENGTH_LONG).show();
        // A new CommonErroDo is built for each failure, using the context and layout the listener
        // was created with.
        CommonErroDo commonErroDo=new CommonErroDo(context, relativeLayout);
        commonErroDo.doErro();
    }
    /*
     * 授权取消时关闭进度框，提示并进行出错处理
     */
    @Override
    public void onCancel() {
        if (CommonProgressDialog.progressDialog.isShowing()) {
            CommonProgressDialog.progressDialog.dismiss();
        }
        Toast.makeText(context.getApplicationContext(), "Auth cancel",
                Toast.LENGTH_LONG).show();
        CommonErroDo commonErroDo=new CommonErroDo(context, relativeLayout);
        commonErroDo.doErro();
    }
    /*
     * 授权异常时关闭进度框，提示并进行出错处理
     */
    @Override
    public void onWeiboException(WeiboException e) {
        if (CommonProgressDialog.progressDialog.isShowing()) {
            CommonProgressDialog.progressDialog.dismiss();
        }
        Toast.makeText(context.getApplicationContext(),
                "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        CommonErroDo commonErroDo=new CommonErroDo(context, relativeLayout);
        commonErroDo.doErro();
    }

}
