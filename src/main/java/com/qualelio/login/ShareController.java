/*
 * Opens a share page for the current user, choosing it from the platform saved in LoginFile and
 * the requested share platform. For local users it rebuilds a token from the share token and
 * expiry that LoginFile keeps for each platform, and puts it in the shared ClassStore.accessToken.
 * If that session is valid, it shows SharePage or TencentSharePage; otherwise it starts that
 * platform's authorization with a LocalShare listener that finishes the share. For sina or tencent
 * users it reuses whatever token is already in ClassStore.accessToken. The content text and
 * picture path given to the constructor are passed unchanged to every page or listener built here.
 */
package com.qualelio.login;

import android.content.Context;
import android.widget.RelativeLayout;

import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.loginListener.LocalShareSinaDialogListener;
import com.qualelio.loginListener.LocalShareTencentDialogListener;
import com.qualelio.outInterface.LoginParams;
import com.qualelio.outInterface.RedirectListener;
import com.qualelio.view.SharePage;
import com.qualelio.view.TencentSharePage;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.TencentWeibo;
import com.weibo.android.Weibo;

/**
 * 分享操作类，分享时，改类通过不同方式将不同的网站的token填入相应的类中 ，再对相应的东西进行处理
 *
 */
public class ShareController {
    public LoginFile loginFile;

    public static Oauth2AccessToken accessToken;
    private Context context;
    private RelativeLayout relativeLayout;
    private String mPicPath = "";
    private String mContent = "";
    private RedirectListener redirectListener;

    /**
     * 构造函数
     * @param context context是上下文
     * @param relativeLayout  relatievLayout是布局
     */
    public ShareController(Context context, RedirectListener redirectListener , RelativeLayout relativeLayout,String mContent,String mPicPath){
        this.context=context;
        this.relativeLayout=relativeLayout;
        // A LoginFile is built from the context for each controller; shareControl reads the
        // current platform and stored share tokens from it, and it is handed to the listeners so
        // they can write new tokens back.
        loginFile=new LoginFile(context);
        this.mContent = mContent;
        this.mPicPath = mPicPath;
        this.redirectListener = redirectListener;
    }
    /**
     * 分享控制类，根据当前用户平台的不同而调用不同的分享方法，分为本地保存的，新浪的，和腾讯的
     * @param sharePlat   传进来的分享的平台，sina(对应新浪)和 tencent（对应腾讯）
     */
    public void shareControl(String sharePlat){
        // The current user's platform decides the route, so sharePlat is only looked at for local
        // users.
        if ("local".equals(loginFile.getNowUserPlat())) {
        	/*
        	 * 新浪平台
        	 */
        	if ("sina".equals(sharePlat)){
        		/*
                 * 根据增加分享信息中得到access_token和expires_time在这里得到相应的accessToken并加入到
                 * 该token中，至于客户端的唯一识别uid因为不需要，所以这里设置为0
                 */
                String token=loginFile.getLocalShareSinaToken();
                // The stored Long expiry is turned into a String because the token constructor
                // takes strings; for example 1400000000000L becomes "1400000000000".
                Long expiresTime=loginFile.getLocalShareSinaExpiresTime();
                // This replaces the shared token, so any later reader of ClassStore.accessToken
                // sees the local share token instead of the one held before.
                ClassStore.accessToken = new Oauth2AccessToken(token, expiresTime + "", "0");
                /*
                 * 在这里根据当前的accessToken的授权情况进行进入分享界面或是进入授权界面
                 */
                if (ClassStore.accessToken.isSessionValid()) {
                    final SharePage sharePage= new SharePage(context, redirectListener , relativeLayout,mContent,mPicPath);
                    sharePage.showSharePage();
                } 
                else {
                    Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
                    // On success the listener saves the new token through loginFile and opens the
                    // share page itself, so nothing more happens here after authorize returns.
                    weibo.authorize(context, new LocalShareSinaDialogListener(context, redirectListener , relativeLayout,loginFile,mContent,mPicPath));
                }
        	}
        	/*
        	 * 腾讯平台
        	 */
        	if ("tencent".equals(sharePlat)){
        		String token=loginFile.getLocalShareTencentToken();
                Long expiresTime=loginFile.getLocalShareTencentExpiresTime();
                ClassStore.accessToken = new Oauth2AccessToken(token, expiresTime + "", "0");
                /*
                 * 在这里根据当前的accessToken的授权情况进行进入分享界面或是进入授权界面
                 */
                if (ClassStore.accessToken.isSessionValid()) {
                    final TencentSharePage tencentSharePage = new TencentSharePage(context, redirectListener ,relativeLayout,mContent,mPicPath);
                    tencentSharePage.showSharePage();
                } 
                else {
                    // The tencent client is obtained with the tencent key and redirect URL, and
                    // its listener saves into the tencent entries of loginFile.
                    TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
                    tencentWeibo.authorize(context, new LocalShareTencentDialogListener(context,redirectListener , relativeLayout,loginFile,mContent,mPicPath));
                }
        	}
        } 
        else if ("sina".equals(loginFile.getNowUserPlat())) {
            /*
             * 在这里根据当前的accessToken的授权情况决定是否进入分享界面
             */
            if (ClassStore.accessToken.isSessionValid()) {
                final SharePage sharePage = new SharePage(context,redirectListener , relativeLayout,mContent,mPicPath);
                sharePage.showSharePage();
            } 
        } 
        else if ("tencent".equals(loginFile.getNowUserPlat())) {
            if (ClassStore.accessToken.isSessionValid()) {
                final TencentSharePage tencentSharePage = new TencentSharePage(context, redirectListener , relativeLayout,mContent,mPicPath);
                tencentSharePage.showSharePage();
            } 
        }
    }
}
