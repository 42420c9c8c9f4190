// Stand-in for the Gfan SDK's Utils: the uid of the user signed in by LoginActivity (-1 if none).
package com.gfan.sdk.util;

import android.content.Context;

public class Utils {
	public static long getUid(Context ctx) {
		return ctx.getSharedPreferences("gfan_sdk", Context.MODE_PRIVATE).getLong("uid", -1);
	}
}
