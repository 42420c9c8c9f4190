// Stand-in for Umeng feedback's FeedBackListener: told when the feedback screen is reset or sent.
package com.umeng.fb.util;

import android.app.Activity;
import java.util.Map;

public interface FeedBackListener {
	void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);
	void onSubmitFB(Activity activity);
}
