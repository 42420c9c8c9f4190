// Stand-in for the Cocos2d-x engine's Cocos2dxRenderer: no GL; passes the view's size and the
// pause/resume to the native game library.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
	public void handleOnSurfaceCreated(int w, int h) {
		nativeInit(w, h);
	}

	public void handleOnPause() {
		nativeOnPause();
	}

	public void handleOnResume() {
		nativeOnResume();
	}

	private static native void nativeInit(int w, int h);
	private static native void nativeOnPause();
	private static native void nativeOnResume();
}
