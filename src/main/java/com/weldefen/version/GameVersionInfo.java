package com.weldefen.version;

import org.json.JSONObject;

/**
 * One game patch: a zip named <name>_<files>.hl, where it is downloaded from, and the game version
 * it brings.
 */
public class GameVersionInfo {
	private String fileName;
	private String zipUrl;
	private float version;

	public GameVersionInfo(JSONObject props) {
		fileName = props.optString("fileName", null);
		zipUrl = props.optString("zipUrl", null);
		version = (float) props.optDouble("version", 0);
	}

	public String getFileName() {
		return fileName;
	}

	public String getZipUrl() {
		return zipUrl;
	}

	public float getVersion() {
		return version;
	}
}
