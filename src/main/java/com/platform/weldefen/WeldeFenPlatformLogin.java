/*
 * Opens the platform's "/mobile/login" dialog. On completion it copies the platform user into a
 * base UserInfo, stores that as the uid, as the in-memory SDK user and in preferences through
 * UserService, then invokes the callback. Error and cancel handlers are empty, so the callback
 * runs only after a successful login.
 */
package com.platform.weldefen;

import android.app.Activity;

import com.weldefen.mobile.plat.UserInfo;
import com.weldefen.mobile.plat.error.WeldeFenDialogError;
import com.weldefen.mobile.plat.error.WeldeFenMobilePlatError;
import com.weldefen.mobile.plat.net.WeldeFenDialogListener;
import com.weldefen.mobile.plat.net.WeldeFenMobilePlat;
import com.weldefen.user.UserService;
import com.platform.base.PlatformLogin;
import com.platform.base.PlatformLoginCallBack;

public class WeldeFenPlatformLogin implements PlatformLogin{

	@Override
	public void login(Activity act, final PlatformLoginCallBack callBack) {
		WeldeFenMobilePlat.instance().dialog(act, "/mobile/login", new WeldeFenDialogListener() {
			
			@Override
			public void onWeldeFenError(WeldeFenMobilePlatError e) {
				//登陆错误
			}
			@Override
			public void onError(WeldeFenDialogError error) {
				//登陆错误
			}
			public void onDorrevikError(WeldeFenMobilePlatError error) {
				//登陆错误
			}
			@Override
			public void onCannel() {
				//登陆取消
			}
			@Override
			public void onComplete(UserInfo userInfo) {
				//登陆成功,保存用户信息
				com.platform.base.UserInfo sdkUserInfo = new com.platform.base.UserInfo();
				// uid and nickName both come from the screen name, while the numeric id goes to
				// userId.
				sdkUserInfo.uid = String.valueOf(userInfo.getScreenName());
				sdkUserInfo.nickName = userInfo.getScreenName();
				sdkUserInfo.pwd = userInfo.getPassword();
				sdkUserInfo.newUser = userInfo.isNewUser() ? 1 : 0;
				sdkUserInfo.accessToken = userInfo.getAccessToken();
				// The id is cast to int, so a wider value would lose its high bits.
				sdkUserInfo.userId = (int)userInfo.getUserId();
	
				UserService.instance().setUid(sdkUserInfo.uid);
				UserService.instance().setSdkUserInfo(sdkUserInfo);
				UserService.instance().saveToPreference(sdkUserInfo);
				// A null callback is allowed; the user is still saved.
				if (callBack != null) {
					callBack.callBack();
				}
			}
		});
		
	}

}
