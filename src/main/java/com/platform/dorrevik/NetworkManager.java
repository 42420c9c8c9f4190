package com.platform.dorrevik;

import android.content.Context;

import com.weldefen.web.HttpConnection;

public class NetworkManager {
	Context mContext;

	public NetworkManager(Context context) {
		mContext = context;
	}

	/** POSTs the form body to url; the answer's text, or null when the request fails. */
	public String postData(String body, String url) {
		try {
			return HttpConnection.post(url, body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
