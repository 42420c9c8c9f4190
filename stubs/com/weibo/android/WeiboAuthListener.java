// Stand-in for the Sina Weibo SDK's WeiboAuthListener (imported as com.weibo.android): sign-in result.
package com.weibo.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onError(WeiboDialogError e);

    void onCancel();

    void onWeiboException(WeiboException e);
}
