// Stand-in for the 91 platform SDK's NdAppInfo: the app's registration settings.
package com.nd.commplatform.entry;

import android.content.Context;

public class NdAppInfo {
	private Context ctx;
	private int appId;
	private String appKey;

	public void setCtx(Context c) { ctx = c; }

	public void setAppId(int id) { appId = id; }

	public void setAppKey(String key) { appKey = key; }
}
