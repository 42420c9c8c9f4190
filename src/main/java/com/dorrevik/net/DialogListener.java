package com.dorrevik.net;

import android.os.Bundle;

import com.dorrevik.error.DialogError;
import com.dorrevik.error.DorrevikError;

/**
 * Dorrevik Connect 对话框事件
 */
public interface DialogListener {

	/** 登录或注册成功，values 为重定向url中的参数 */
	public void onComplete(Bundle values);

	/** 用户取消 */
	public void onCannel();

	/** 平台返回错误码 */
	public void onDorrevikError(DorrevikError e);

	/** 页面加载出错 */
	public void onError(DialogError e);
}
