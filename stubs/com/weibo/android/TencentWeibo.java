// Stand-in for the Tencent Weibo add-on of the Weibo SDK (com.weibo.android.TencentWeibo): OAuth2 sign-in
// like Weibo. authorize() signs in the person named with signInAs() and answers access_token, expires_in,
// openid, nick (and uid = openid) on the main thread; with nobody named it calls onCancel().
package com.weibo.android;

import android.content.Context;

public class TencentWeibo {
    private static final TencentWeibo INSTANCE = new TencentWeibo();
    private static volatile String openid, nick;

    /** Names the Tencent user the next authorize() signs in; null signs nobody in (the user cancels). */
    public static void signInAs(String openid, String nick) {
        TencentWeibo.openid = openid;
        TencentWeibo.nick = nick;
    }

    public static TencentWeibo getInstance(String appKey, String redirectUrl) {
        return INSTANCE;
    }

    public void authorize(Context context, WeiboAuthListener listener) {
        Weibo.answer(listener, "tencent", openid, nick);
    }
}
