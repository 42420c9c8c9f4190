// Stand-in for the Sina Weibo SDK's Weibo (imported as com.weibo.android): OAuth2 sign-in. authorize()
// signs in the person a run or test named with signInAs(), as the web dialog would after they confirm,
// and calls the listener back on the main thread; with nobody named it calls onCancel().
package com.weibo.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.net.AsyncWeiboRunner;

public class Weibo {
    private static final Weibo INSTANCE = new Weibo();
    private static volatile String uid, name;

    /** Names the Sina user the next authorize() signs in; null signs nobody in (the user cancels). */
    public static void signInAs(String uid, String name) {
        Weibo.uid = uid;
        Weibo.name = name;
    }

    public static Weibo getInstance(String appKey, String redirectUrl) {
        return INSTANCE;
    }

    public void authorize(Context context, WeiboAuthListener listener) {
        answer(listener, "sina", uid, name);
    }

    static void answer(final WeiboAuthListener listener, String plat, String uid, String name) {
        final Bundle values = uid == null ? null : new Bundle();
        if (values != null) {
            values.putString("access_token", AsyncWeiboRunner.grant(plat, uid, name));
            values.putString("expires_in", String.valueOf(AsyncWeiboRunner.EXPIRES_IN));
            values.putString("uid", uid);
            if ("tencent".equals(plat)) {
                values.putString("openid", uid);
                values.putString("nick", name);
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (values == null) listener.onCancel(); else listener.onComplete(values);
        });
    }
}
