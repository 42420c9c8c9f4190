// Stand-in for the Sina Weibo SDK's WeiboDialogError (imported as com.weibo.android): a sign-in page error.
package com.weibo.android;

public class WeiboDialogError extends Throwable {
    public WeiboDialogError(String message) {
        super(message);
    }
}
