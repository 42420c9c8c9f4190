// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: a plain Activity; setPackageName hands the
// package's file path to the native game library (libgame.so, loaded by the subclass first).
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	protected static String packageName;

	protected void setPackageName(String name) {
		packageName = name;
		nativeSetPaths(getApplicationInfo().sourceDir);
	}

	private static native void nativeSetPaths(String apkPath);
}
