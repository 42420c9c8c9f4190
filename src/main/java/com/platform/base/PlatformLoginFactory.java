/*
 * Returns null for every activity, so callers must handle having no PlatformLogin.
 */
package com.platform.base;

import android.app.Activity;

public class PlatformLoginFactory {
	public static PlatformLogin factory(Activity activity){
		return null;
	}
}
