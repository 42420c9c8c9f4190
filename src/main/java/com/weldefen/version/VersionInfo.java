/*
 * Holds update instructions read from a JSON object: whether the APK and a library need updating,
 * their version codes and URLs, a forced-update flag, a Strategy, a message and a gameKiller
 * string array. The JSON constructor reads the two need-update flags as required keys, and reads a
 * version code and URL only when the matching flag is true. It reads strategy, msg and gameKiller
 * through getString, which falls back to a default. Any exception stops parsing and leaves the
 * remaining fields at their Java defaults. The setters change the same fields without JSON.
 */
package com.weldefen.version;

import com.weldefen.utils.StringUtils;

import org.json.JSONObject;

public class VersionInfo {
	private String apkVersionCode;
	private String apkUpdateURL;
	private String libVersionCode;
	private String libUpdateURL;
	private boolean apkForceUpdate;
	private boolean apkNeedUpdate;
	private boolean libNeedUpdate;

	/**
	 * Stays null unless the JSON holds a non-empty gameKiller value; no setter assigns it.
	 */
	private String[] gameKiller;

	public String[] getGameKiller() {
		return gameKiller;
	}

	public enum Strategy {
		UPDATE, ANNOUNCE, MAINTENANCE;
		/**
		 * Matches case-insensitively, and any other name, including null, gives UPDATE:
		 * "maintenance" gives MAINTENANCE, "foo" gives UPDATE.
		 */
		public static Strategy convert(String name) {
			if ("UPDATE".equalsIgnoreCase(name)) {
				return UPDATE;
			} else if ("ANNOUNCE".equalsIgnoreCase(name)) {
				return ANNOUNCE;
			} else if ("MAINTENANCE".equalsIgnoreCase(name)) {
				return MAINTENANCE;
			} else {
				return UPDATE;
			}
		}
	}

	private Strategy strategy;

	private String msg;

	public VersionInfo() {
		super();
	}

	public VersionInfo(JSONObject props) {
		super();
		// With null props every flag stays false and every string, strategy and gameKiller stay
		// null.
		if (props != null) {
			try {
				// getBoolean throws when the key is absent, and the catch then skips every later
				// line, so strategy stays null rather than UPDATE.
				this.apkNeedUpdate = props.getBoolean("apkNeedUpdate");
				if (this.apkNeedUpdate) {
					this.apkVersionCode = props.getString("apkVersionCode");
					this.apkUpdateURL = props.getString("apkUpdateURL");
					this.apkForceUpdate = props.getBoolean("apkForceUpdate");
				}
				this.libNeedUpdate = props.getBoolean("libNeedUpdate");
				if (this.libNeedUpdate) {
					this.libVersionCode = props.getString("libVersionCode");
					this.libUpdateURL = props.getString("libUpdateURL");
				}
				// Unlike the flags, a missing strategy does not abort parsing; it becomes UPDATE.
				strategy = Strategy.convert(getString(props, "strategy", "UPDATE"));
				this.msg = getString(props, "msg", "");
				String gk = getString(props, "gameKiller", "");
				if (!StringUtils.isEmpty(gk)) {
					// String.split drops trailing empty pieces, so "a,,b," gives {"a", "", "b"}.
					this.gameKiller = gk.split(",");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Swallows the exception from a missing key and returns the given default instead.
	 */
	private String getString(JSONObject props, String key, String defaultValue) {
		try {
			defaultValue = props.getString(key);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	public String getApkVersionCode() {
		return apkVersionCode;
	}

	public String getApkUpdateURL() {
		return apkUpdateURL;
	}

	public boolean isApkForceUpdate() {
		return apkForceUpdate;
	}

	public boolean isApkNeedUpdate() {
		return apkNeedUpdate;
	}

	public String getLibVersionCode() {
		return libVersionCode;
	}

	public String getLibUpdateURL() {
		return libUpdateURL;
	}

	public boolean isLibNeedUpdate() {
		return libNeedUpdate;
	}

	public Strategy getStrategy() {
		return strategy;
	}

	public String getMsg() {
		return msg;
	}

	public void setApkVersionCode(String apkVersionCode) {
		this.apkVersionCode = apkVersionCode;
	}

	public void setApkUpdateURL(String apkUpdateURL) {
		this.apkUpdateURL = apkUpdateURL;
	}

	public void setLibVersionCode(String libVersionCode) {
		this.libVersionCode = libVersionCode;
	}

	public void setLibUpdateURL(String libUpdateURL) {
		this.libUpdateURL = libUpdateURL;
	}

	public void setApkForceUpdate(boolean apkForceUpdate) {
		this.apkForceUpdate = apkForceUpdate;
	}

	public void setApkNeedUpdate(boolean apkNeedUpdate) {
		this.apkNeedUpdate = apkNeedUpdate;
	}

	public void setLibNeedUpdate(boolean libNeedUpdate) {
		this.libNeedUpdate = libNeedUpdate;
	}

	public void setStrategy(Strategy strategy) {
		this.strategy = strategy;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * gameKiller is not included in this text.
	 */
	@Override
	public String toString() {
		return "VersionInfo [apkVersionCode=" + apkVersionCode
				+ ", apkUpdateURL=" + apkUpdateURL + ", libVersionCode="
				+ libVersionCode + ", libUpdateURL=" + libUpdateURL
				+ ", apkForceUpdate=" + apkForceUpdate + ", apkNeedUpdate="
				+ apkNeedUpdate + ", libNeedUpdate=" + libNeedUpdate
				+ ", strategy=" + strategy + ", msg=" + msg + "]";
	}

}
