// Stand-in for the Sina Weibo SDK's net.RequestListener (this modified copy takes com.weibo.android's
// WeiboException): the answer of an API request.
package com.weibo.sdk.android.net;

import java.io.IOException;

import com.weibo.android.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
