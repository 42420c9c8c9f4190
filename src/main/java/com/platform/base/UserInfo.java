/*
 * A plain value object for the signed-in game user, filled either from a screen name and token or
 * from a login or register JSON answer. The uid field doubles as the screen name, so getUid and
 * getScreenName always agree. newUser is an int flag: JSON sets it to 0 or 1, setNewUser accepts
 * any int, and isNewUser treats every nonzero value as true.
 */
package com.platform.base;

import org.json.JSONObject;

/**
 * The signed-in game user as a channel's login hands it on; the uid is the screen name.
 */
public class UserInfo {
	public String uid;
	public String nickName;
	public String pwd;
	public int newUser;
	public String accessToken;
	public int userId;
	private String origPassWord;

	public UserInfo() {
	}

	public UserInfo(String screenName, String accessToken) {
		this.uid = screenName;
		this.accessToken = accessToken;
	}

	/**
	 * From a login or register answer (with the "screenName" and "passwd" the user typed).
	 */
	public UserInfo(JSONObject json) {
		// optString with a null fallback leaves a missing key null rather than empty.
		this.uid = json.optString("screenName", null);
		this.nickName = json.optString("nickName", null);
		this.pwd = json.optString("passwd", null);
		this.accessToken = json.optString("accessToken", null);
		// A missing or non-numeric userId becomes 0, and a missing newUser counts as false.
		this.userId = json.optInt("userId");
		this.newUser = json.optBoolean("newUser") ? 1 : 0;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getScreenName() {
		return uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getPassword() {
		return pwd;
	}

	public boolean isNewUser() {
		return newUser != 0;
	}

	public void setNewUser(int newUser) {
		this.newUser = newUser;
	}

	public String getOrigPassWord() {
		return origPassWord;
	}

	public void setOrigPassWord(String origPassWord) {
		this.origPassWord = origPassWord;
	}
}
