package com.weldefen.user;

import com.platform.base.UserInfo;
import com.weldefen.version.GameVersionInfo;
import com.weldefen.version.VersionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A login or register answer: the user, the update check and the game patches to install, in order.
 */
public class LoginInfo {
	public UserInfo userInfo;
	public VersionInfo versionInfo;
	public List<GameVersionInfo> gameVersionList = new ArrayList<GameVersionInfo>();

	public LoginInfo(JSONObject json) {
		userInfo = new UserInfo(json);
		versionInfo = new VersionInfo(json.optJSONObject("versionInfo"));
		JSONArray ja = json.optJSONArray("gameVersionList");
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject jso = ja.optJSONObject(i);
			if (jso != null) {
				gameVersionList.add(new GameVersionInfo(jso));
			}
		}
	}
}
