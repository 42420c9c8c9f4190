// Stand-in for Umeng feedback's UMFeedbackService: opens the stand-in FeedbackActivity; a sent
// feedback is kept in `sent` (text and the remark map the listener set) instead of going to Umeng.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import com.umeng.fb.util.FeedBackListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UMFeedbackService {
	static FeedBackListener listener;
	static Map<String, String> remarkMap;
	public static final List<String> sent = new ArrayList<String>();

	public static void setGoBackButtonVisible() {}

	public static void enableNewReplyNotification(Context c, NotificationType t) {}

	public static void setFeedBackListener(FeedBackListener l) {
		listener = l;
	}

	public static void setRemarkMap(Map<String, String> m) {
		remarkMap = m;
	}

	public static void openUmengFeedbackSDK(Context c) {
		c.startActivity(new Intent(c, FeedbackActivity.class));
	}
}
