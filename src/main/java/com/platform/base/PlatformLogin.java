/*
 * Contract for a platform login started from an activity, which reports completion through the
 * given callback.
 */
package com.platform.base;

import android.app.Activity;

public interface PlatformLogin {

	public void login(Activity activity,PlatformLoginCallBack callback);
	
	
}
