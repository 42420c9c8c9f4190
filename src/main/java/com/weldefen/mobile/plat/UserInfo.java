package com.weldefen.mobile.plat;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** The platform member that the web dialog signed in (redirect values) or /open/member/info answered. */
public class UserInfo {

	private String accessToken;
	private long userId;
	private String screenName;
	private String password;
	private boolean newUser;

	public UserInfo() {
	}

	/** From the JSON text of /open/member/info. */
	public UserInfo(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		accessToken = o.optString("accessToken", null);
		userId = o.optLong("userId");
		screenName = o.optString("screenName", null);
		password = o.optString("password", null);
		newUser = o.optBoolean("newUser");
	}

	/** From the parameters of the hlconnect://success redirect. */
	public UserInfo(Bundle values) {
		accessToken = values.getString("accessToken");
		String id = values.getString("userId");
		userId = id == null || id.length() == 0 ? 0 : Long.parseLong(id);
		screenName = values.getString("screenName");
		password = values.getString("password");
		newUser = Boolean.parseBoolean(values.getString("newUser"));
	}

	public String getAccessToken() { return accessToken; }

	public long getUserId() { return userId; }

	public String getScreenName() { return screenName; }

	public String getPassword() { return password; }

	public boolean isNewUser() { return newUser; }
}
