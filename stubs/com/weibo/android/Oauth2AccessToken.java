// Stand-in for the Sina Weibo SDK's Oauth2AccessToken (the modified copy imported as com.weibo.android,
// which also carries the user id and the platform): holds what it is given.
package com.weibo.android;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String token, uid;
    private String plat;
    private long expiresTime;

    /** expiresIn is in seconds from now; "0" or null leaves the expiry at 0 (not valid). */
    public Oauth2AccessToken(String token, String expiresIn, String uid) {
        this.token = token;
        this.uid = uid;
        if (expiresIn != null && !"0".equals(expiresIn)) {
            expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
    }

    public String getToken() { return token; }

    public String getUid() { return uid; }

    public long getExpiresTime() { return expiresTime; }

    public void setExpiresTime(long expiresTime) { this.expiresTime = expiresTime; }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }

    public String getPlat() { return plat; }

    public void setPlat(String plat) { this.plat = plat; }
}
