/*
 * Keeps the signed-in user's name, password, token, bound channel, uid and nickname, mirrored in
 * shared preferences under keys prefixed with the app's package name. Building it with a Context
 * loads those values and makes the new object the one instance() returns. Until init runs, the key
 * fields stay null. The save methods write through PreferenceUtils.instance() without a context,
 * and buildCachedUserInfo turns the stored uid and nickname into a UserInfo.
 */
package com.weldefen.user;

import android.content.Context;

import com.weldefen.utils.PreferenceUtils;
import com.weldefen.utils.StringUtils;
import com.platform.base.UserInfo;

public class UserSession {

	private String userName;

	private String passWord;

	private String accessToken; // session

	private String bindSns; // 绑定的第三方账号

	private String uid;

	private String nickName;

	private String USER_NAME;

	private String PASS_WORD;

	private String ACCESS_TOKEN;

	private String BIND_SNS;

	private String UID;

	private String NICK_NAME;

	private static UserSession instance = new UserSession();

	/**
	 * The session built last (WeldeFenContext.init builds one), else an empty one until init.
	 */
	public static UserSession instance() {
		return instance;
	}

	private UserSession() {
	}

	public UserSession(Context context) {
		init(context);
		instance = this;
	}

	public void init(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("The context is null!");
		}
		// Keys take the form package plus ".SPACE." plus name, so package com.example gives
		// com.example.SPACE.UID.
		String SPACE = context.getPackageName() + ".SPACE.";
		USER_NAME = SPACE + "USER_NAME";
		UID = SPACE + "UID";
		NICK_NAME = SPACE + "NICK_NAME";
		PASS_WORD = SPACE + "PASS_WORD";
		ACCESS_TOKEN = SPACE + "ACCESS_TOKEN";
		BIND_SNS = SPACE + "BIND_SNS";
		// Fields are read at init only; later writes to preferences by other code are not
		// seen here.
		this.userName = PreferenceUtils.instance(context).getString(USER_NAME, null);
		this.passWord = PreferenceUtils.instance(context).getString(PASS_WORD, null);
		this.accessToken = PreferenceUtils.instance(context).getString(ACCESS_TOKEN, null);
		this.bindSns = PreferenceUtils.instance(context).getString(BIND_SNS, null);
		this.uid = PreferenceUtils.instance(context).getString(UID, null);
		this.nickName = PreferenceUtils.instance(context).getString(NICK_NAME, null);
	}

	/**
	 * Returns null unless both uid and nickname are non-empty, and the result carries neither
	 * token nor password.
	 */
	public UserInfo buildCachedUserInfo() {
		UserInfo userInfo = new UserInfo();
		if (!StringUtils.isEmpty(uid) && !StringUtils.isEmpty(nickName)) {
			userInfo.uid = uid;
			userInfo.nickName = nickName;
		} else {
			userInfo = null;
		}
		return userInfo;
	}

	/**
	 * The stored user as it is, even when uid or nickname is missing.
	 */
	public UserInfo buildCachedUserInfoForce() {
		UserInfo userInfo = new UserInfo(uid, accessToken);
		userInfo.nickName = nickName;
		userInfo.setOrigPassWord(passWord);
		return userInfo;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getBindSns() {
		return bindSns;
	}

	/**
	 * Depends on userName, which only init and save set. Because saveToPreference never writes it,
	 * a user stored only that way reads as having no session.
	 */
	public boolean hasSession() {
		return this.userName != null && this.userName.length() > 0;
	}

	/**
	 * Stores the user, token and password in the preferences and in this session.
	 */
	public void saveToPreference(UserInfo userInfo) {
		// A null userInfo is ignored. Each assignment inside putString updates this session's
		// field as well as the stored value.
		if (userInfo != null) {
			PreferenceUtils.instance().putString(UID, uid = userInfo.getUid());
			PreferenceUtils.instance().putString(NICK_NAME, nickName = userInfo.getNickName());
			PreferenceUtils.instance().putString(ACCESS_TOKEN, accessToken = userInfo.getAccessToken());
			PreferenceUtils.instance().putString(PASS_WORD, passWord = userInfo.getPassword());
		}
	}

	/**
	 * Leaves USER_NAME and BIND_SNS in place, so hasSession and getBindSns give the same results
	 * as before.
	 */
	public void cleanPreference() {
		PreferenceUtils.instance().remove(UID);
		PreferenceUtils.instance().remove(NICK_NAME);
		PreferenceUtils.instance().remove(ACCESS_TOKEN);
		PreferenceUtils.instance().remove(PASS_WORD);
		uid = nickName = accessToken = passWord = null;
	}

	/**
	 * Stores the screen name as userName along with the token, while the accessToken field here
	 * keeps its earlier value.
	 */
	public void save(UserInfo userInfo) {
		if (userInfo != null) {
			userName = userInfo.getScreenName();
			PreferenceUtils.instance().putString(USER_NAME, userName);
			PreferenceUtils.instance().putString(ACCESS_TOKEN, userInfo.getAccessToken());
		}
	}

	/**
	 * Stores the category's code, so MAIN_QQ is kept as "MAIN_QQ"; a null category is ignored.
	 */
	public void bindSns(Category category) {
		if (category != null) {
			this.bindSns = category.getCode();
			PreferenceUtils.instance().putString(BIND_SNS, this.bindSns);
		}
	}

	public String toString() {
		return "UserSession [userName=" + this.userName + 
				", passWord=" + this.passWord + 
				", accessToken=" + this.accessToken + 
				", bindSns=" + this.bindSns + "]";
	}

}
