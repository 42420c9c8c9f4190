/*
 * A process-wide singleton holding the current user's uid, password, nickname and tokens in memory
 * and handing persistence to UserSession. login sends credentials through the web API taken from
 * WeldeFenContext and builds a UserInfo from the returned accessToken. It then tells every
 * registered UserEvent listener and saves the user through UserSession. autoLogin instead restores
 * the uid and SDK user from the cached session without any network call.
 */
package com.weldefen.user;

import com.weldefen.utils.WeldeFenContext;
import com.weldefen.utils.JSONUtils;
import com.weldefen.web.ServiceException;
import com.platform.base.UserInfo;

import org.json.JSONObject;

public class UserService {

	private String uid;

	private String password;

	private String accessToken;

	private String nickName;

	private String sdkAccessToken;

	private UserInfo userInfo;

	private UserInfo sdkUserInfo;

	private static UserService instance = new UserService();

	public static final String RETURN_STATUS = "returnStatus";

	public static final String RETURN_STATUS_OK = "0";

	private UserService() {

	}

	/**
	 * Returns null when the cached session lacks a uid or nickname, and then no field here
	 * changes.
	 */
	public UserInfo autoLogin() {
		UserInfo userInfo = UserSession.instance().buildCachedUserInfo();
		if (userInfo != null) {
			this.setUid(userInfo.uid);
			this.setSdkUserInfo(userInfo);
		}
		return userInfo;
	}

	public void saveToPreference(UserInfo userInfo) {
		UserSession.instance().saveToPreference(userInfo);
	}

	public void cleanPreference() {
		UserSession.instance().cleanPreference();
	}

	public void save(UserInfo userInfo) {
		UserSession.instance().save(userInfo);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public UserInfo getSdkUserInfo() {
		return sdkUserInfo;
	}

	public void setSdkUserInfo(UserInfo sdkUserInfo) {
		this.sdkUserInfo = sdkUserInfo;
	}

	public static UserService instance() {
		return instance;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * 平台用户名下用户名的TOKEN
	 */
	public String getSdkAccessToken() {
		return sdkAccessToken;
	}

	public void setSdkAccessToken(String sdkAccessToken) {
		this.sdkAccessToken = sdkAccessToken;
	}

	/**
	 * Sends the uid and password stored earlier through setUid and setPassword; either may still
	 * be null.
	 */
	public UserInfo login(String accessToken) throws ServiceException {
		return login(getUid(), getPassword(), accessToken);
	}

	/**
	 * 用户登录
	 * 
	 * @param uid
	 *            约定平台用户名下的一个用户名
	 * @param password
	 *            密码
	 * @param accessToken
	 *            平台用户名下该用户名的TOKEN
	 * @return 带有平台用户ID和名下的用户名的实体
	 * @throws ServiceException
	 */
	public UserInfo login(String uid, String password, String accessToken) throws ServiceException {
		// 调用用户service登陆
		JSONObject data;
		try {
			data = WeldeFenContext.instance().getWebApi().login(uid, password, accessToken);
		} catch (ServiceException e) {
			throw e;
		}

		/**
		 * 获取平台用户名下的用户名 TOKEN
		 */
		String token = JSONUtils.getString(data, "accessToken");
		// The uid that logged in, paired with the token from the response.
		userInfo = new UserInfo(uid, token);
		// Listeners run before the session is saved, so a listener that throws stops both the save
		// and the return.
		for (UserEvent userEvent : WeldeFenContext.instance().getPayProxy().getUserListener()) {
			userEvent.loginSuccessed(userInfo);
		}
		
		UserSession.instance().save(userInfo);
		return userInfo;

	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Copies uid, nickname and token into the fields so the getters agree with the object; a null
	 * argument throws NullPointerException.
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
		setUid(userInfo.getUid());
		setNickName(userInfo.getNickName());
		setAccessToken(userInfo.getAccessToken());
	}

	/**
	 * Builds a UserInfo from the fields only when none is held. Once one exists, later calls to
	 * setUid and the other setters do not change the object returned here.
	 */
	public UserInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = new UserInfo();
			userInfo.setUid(uid);
			userInfo.setNickName(nickName);
			userInfo.setAccessToken(accessToken);
		}
		return userInfo;
	}

}
