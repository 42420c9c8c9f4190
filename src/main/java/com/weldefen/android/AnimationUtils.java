/*
 * Plays paired slide or shrink transition animations on an Activity, looking each animation
 * resource up by name through RUtils, and does nothing below platform level 5.
 */
package com.weldefen.android;

import android.app.Activity;
import android.os.Build;

import com.platform.RUtils;

public class AnimationUtils {

	public static void leftInOut(Activity act) {
		// Build.VERSION.SDK is a string, so it is parsed first; overridePendingTransition exists
		// only from API level 5.
		if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
			act.overridePendingTransition(RUtils.getAnimId("slide_left_in"), RUtils.getAnimId("slide_left_out"));
		}
	}

	public static void rightInOut(Activity act) {
		if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
			act.overridePendingTransition(RUtils.getAnimId("slide_right_in"), RUtils.getAnimId("slide_right_out"));
		}
	}
	
	public static void grow(Activity act){
		if(Integer.valueOf(Build.VERSION.SDK)>=5){
			act.overridePendingTransition(RUtils.getAnimId("shrink_from_top"), RUtils.getAnimId("shrink_from_bottom"));
		}
	}

}
