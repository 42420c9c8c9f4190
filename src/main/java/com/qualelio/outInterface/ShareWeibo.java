/*
 * Stores the listener and layout in static fields that share reads, so a ShareWeibo must be
 * constructed before share is called; each call builds a ShareController with LoginModule.context
 * and lets it handle the given platform.
 */
package com.qualelio.outInterface;

import android.widget.RelativeLayout;

import com.qualelio.login.ShareController;

/**
 * 分享微博正文
 * 
 */
public class ShareWeibo {
	private static RedirectListener redirectListener;
	private static RelativeLayout layout;
	public ShareWeibo(RedirectListener redirectListener,
			RelativeLayout layout) {
		ShareWeibo.layout = layout;
		ShareWeibo.redirectListener = redirectListener;

	}

	public static void share(String plat, String mContent, String mPicPath) {
		ShareController shareController = new ShareController(
				LoginModule.context, redirectListener, layout, mContent,
				mPicPath);
		shareController.shareControl(plat);
	}
}
