/*
 * Reports whether the SDK has a logged-in user. When it does not, it shows a long toast asking the
 * user to log in first and returns false.
 */
package com.platform.nd.lib;

import android.content.Context;
import android.widget.Toast;

import com.nd.commplatform.NdCommplatform;

public class Nd91_Utils {
	
	public static boolean isLogin(Context ctx) {
		if(!NdCommplatform.getInstance().isLogined()) {
	       Toast.makeText(ctx, "请先登录...",Toast.LENGTH_LONG).show();
	       return false;
		}
		return true;
	}

}
