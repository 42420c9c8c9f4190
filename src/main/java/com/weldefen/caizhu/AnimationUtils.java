/*
 * Slide transitions between activities: each method hands a pair of named anim resources to
 * overridePendingTransition, and skips that call on platform levels below 5.
 */
package com.weldefen.caizhu;

import android.app.Activity;
import android.os.Build;

import com.platform.RUtils;

public class AnimationUtils {
	
	public static void leftInOut(Activity act){
		// Build.VERSION.SDK holds the platform level as a string, so it is parsed before the
		// comparison.
		int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		if(sdkVersion >= 5){
			act.overridePendingTransition
		     (RUtils.getAnimId("slide_left_in"), RUtils.getAnimId("slide_left_out")); 
		}
	}
	
	public static void rightInOut(Activity act){
		int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		if(sdkVersion >= 5){
			act.overridePendingTransition
		     (RUtils.getAnimId("slide_right_in"), RUtils.getAnimId("slide_right_out")); 
		}
	}
}
