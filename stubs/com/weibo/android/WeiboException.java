// Stand-in for the Sina Weibo SDK's WeiboException (imported as com.weibo.android): an API error; the
// message is the error JSON the API answered.
package com.weibo.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
