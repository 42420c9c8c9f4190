package com.weldefen.caizhu;

import android.os.Build;

/**
 * The device's system settings, taken when the game view starts.
 */
public class SystemConfig {
	public final int sdkVersion = Build.VERSION.SDK_INT;
	public final String model = Build.MODEL;
}
