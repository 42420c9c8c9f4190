/*
 * Callback for the outcome of a platform call: a user on success, or a platform error, or an
 * Error.
 */
package com.weldefen.mobile.plat.net;

import com.weldefen.mobile.plat.UserInfo;
import com.weldefen.mobile.plat.error.WeldeFenMobilePlatError;

public interface WeldeFenServiceListener {

    public void onComplete(UserInfo userInfo);

    public void onWeldeFenError(WeldeFenMobilePlatError error);

    public void onError(Error e);

}
