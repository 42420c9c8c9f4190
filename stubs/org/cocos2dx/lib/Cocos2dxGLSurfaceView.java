// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView: a plain View (no GL surface) that tells its
// renderer its size and the activity's pause/resume, and runs queued events on the UI thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
	private Cocos2dxRenderer renderer;
	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer r) {
		renderer = r;
		if (getWidth() > 0) r.handleOnSurfaceCreated(getWidth(), getHeight());
	}

	public void setTextField(Cocos2dxEditText t) {
		textField = t;
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		if (renderer != null && w > 0) renderer.handleOnSurfaceCreated(w, h);
	}

	public void onPause() {
		if (renderer != null) renderer.handleOnPause();
	}

	public void onResume() {
		if (renderer != null) renderer.handleOnResume();
	}

	public void queueEvent(Runnable r) {
		post(r);
	}
}
