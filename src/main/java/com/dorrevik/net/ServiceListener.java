package com.dorrevik.net;

import android.os.Bundle;

import com.dorrevik.error.DorrevikError;

/**
 * 调用用户服务
 * 
 */
public interface ServiceListener {

	/**
	 * 操作成功的回调方法。
	 */
	public void onComplete(Bundle values);

	/**
	 * 当有错误发生，返回Error
	 */
	public void onDorrevikError(DorrevikError error);

	/**
	 * 当有错误发生，返回Error
	 */
	public void onError(Error e);
}
