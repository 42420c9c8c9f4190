// Stand-in for the Sina Weibo SDK's api.StatusesAPI (this modified copy takes com.weibo.android's token):
// posts through AsyncWeiboRunner to statuses/update.json and statuses/upload.json.
package com.weibo.sdk.android.api;

import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
    private final Oauth2AccessToken token;

    public StatusesAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        send("update", content, null, lat, lon, listener);
    }

    public void upload(String content, String file, String lat, String lon, RequestListener listener) {
        send("upload", content, file, lat, lon, listener);
    }

    private void send(String what, String content, String file, String lat, String lon, RequestListener l) {
        WeiboParameters p = new WeiboParameters();
        p.add("access_token", token.getToken());
        p.add("status", content);
        if (file != null) p.add("pic", file);
        // Lat and long are added even when null or empty, unlike the Weibo SDK, which adds each
        // only when not empty.
        p.add("lat", lat);
        p.add("long", lon);
        AsyncWeiboRunner.request("https://api.weibo.com/2/statuses/" + what + ".json", p, "POST", l);
    }
}
