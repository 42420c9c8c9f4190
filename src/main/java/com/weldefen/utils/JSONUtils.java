/*
 * Parses server answers and reads their fields so callers can chain lookups on a possibly null
 * object; build gives null for text that is not a JSON object, and each getter treats a null
 * object like a missing key.
 */
package com.weldefen.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers that answer null, 0 or an empty array instead of throwing.
 */
public class JSONUtils {
	public static final String RETURN_STATUS = "returnStatus";

	public static JSONObject build(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** An answer is OK when its returnStatus is "0". */
	public static boolean isOK(JSONObject obj) {
		return obj != null && "0".equals(obj.optString(RETURN_STATUS));
	}

	public static String getString(JSONObject obj, String key) {
		// isNull is true for a missing key as well as for JSON null, so both give null instead of
		// optString's fallback text.
		return obj == null || obj.isNull(key) ? null : obj.optString(key);
	}

	public static String getString(JSONArray array, int index) {
		return array == null || array.isNull(index) ? null : array.optString(index);
	}

	public static int getInt(JSONObject obj, String key) {
		return obj == null ? 0 : obj.optInt(key);
	}

	public static double getDouble(JSONObject obj, String key) {
		// The fallback 0 makes a missing or non-numeric value read as 0 rather than NaN.
		return obj == null ? 0 : obj.optDouble(key, 0);
	}

	public static JSONArray getArray(JSONObject obj, String key) {
		JSONArray array = obj == null ? null : obj.optJSONArray(key);
		return array == null ? new JSONArray() : array;
	}

	/**
	 * obj must not be null; a JSONException from a rejected value is swallowed and obj comes back
	 * without that key set.
	 */
	public static JSONObject put(JSONObject obj, String key, Object value) {
		try {
			obj.put(key, value);
		} catch (JSONException e) {
		}
		return obj;
	}
}
