// Stand-in for Umeng update's UmengUpdateAgent: every check answers "no update" (status 1).
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setUpdateAutoPopup(boolean b) {}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void setOnDownloadListener(UmengDownloadListener l) {}

	public static void update(Context c) {
		if (listener != null) listener.onUpdateReturned(1, null);
	}
}
