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
				com.platform.base.UserInfo userinfo = new com.platform.base.UserInfo();
				userinfo.uid = String.valueOf(userInfo.getScreenName());
				userinfo.nickName = userInfo.getScreenName();
				userinfo.pwd = userInfo.getPassword();
				userinfo.newUser = userInfo.isNewUser() ? 1 : 0;
				userinfo.accessToken = userInfo.getAccessToken();
				userinfo.userId = (int)userInfo.getUserId();
	
				UserService.instance().setUid(userinfo.uid);
				UserService.instance().setSdkUserInfo(userinfo);
				UserService.instance().saveToPreference(userinfo);
				if (callBack != null) {
					callBack.callBack();
				}
			}
		});
		
	}

}
