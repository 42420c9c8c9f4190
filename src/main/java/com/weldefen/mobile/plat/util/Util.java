/*
 * Static helpers shared by the web-dialog code. encodeUrl and parseUrl convert between Bundles and
 * URL query strings. openUrl sends a GET or a POST with those parameters and returns the body even
 * for an error status. The preference helpers keep session strings in one private file.
 * genDorrevikPaymentTO copies eight string keys into a payment object, and absent keys stay null.
 */
package com.weldefen.mobile.plat.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.dorrevik.to.DorrevikPaymentTO;
import com.weldefen.utils.MD5;
import com.weldefen.web.HttpConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Helpers of the web-dialog SDK (platform dialog and its d.cn copy): URL parameters, HTTP calls,
 * the saved session (SharedPreferences) and service/network state.
 */
public class Util {

	/**
	 * All saved values share this one file, so the same key written from two places overwrites
	 * itself.
	 */
	private static final String PREFS = "weldefen_mobile_plat";

	/** k1=v1&k2=v2 of the Bundle's strings, URL-encoded (UTF-8); null values are left out. */
	public static String encodeUrl(Bundle params) {
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			// A key with a null value is skipped entirely and does not appear even as "key=".
			if (value == null) continue;
			if (sb.length() > 0) sb.append('&');
			// String.valueOf lets non-string values through, so an int 5 becomes "5". {a:"x y"}
			// gives "a=x+y", because URLEncoder encodes a space as a plus sign. The order follows
			// the Bundle's key set.
			sb.append(enc(key)).append('=').append(enc(String.valueOf(value)));
		}
		return sb.toString();
	}

	/** The parameters of the query of a URL such as djconnect://success?token=..&mid=.. */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		int i = url.indexOf('?');
		// A URL without '?' yields an empty Bundle.
		if (i < 0) return values;
		String query = url.substring(i + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) query = query.substring(0, hash);
		for (String pair : query.split("&")) {
			// Empty pieces from "&&" or a trailing '&' are skipped, a piece without '=' maps to an
			// empty value, and a repeated key keeps its last value.
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			try {
				// For example, "?mid=12&name=a%20b" gives mid "12" and name "a b".
				if (eq < 0) values.putString(URLDecoder.decode(pair, "UTF-8"), "");
				else values.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				// The platform is required to support UTF-8, so this only turns the checked
				// exception into an unchecked one.
				throw new IllegalStateException(e);
			}
		}
		return values;
	}

	/** HTTP GET (params as the query) or POST (params as a form body); returns the answer's text. */
	public static String openUrl(String url, String method, Bundle params) throws MalformedURLException, IOException {
		boolean post = "post".equalsIgnoreCase(method);
		// Null params send nothing: a GET leaves the URL unchanged and a POST sends an empty body.
		String query = params == null ? "" : encodeUrl(params);
		// The query is joined with '&' when the URL already has one, so "u?x=1" with {y:2} becomes
		// "u?x=1&y=2".
		if (!post && query.length() > 0) url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod(post ? "POST" : "GET");
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		// A status of 400 or more reads the error stream, so an error page's text comes back like
		// a normal answer instead of throwing; callers must judge the body.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		String body = in == null ? "" : HttpConnection.read(in);
		conn.disconnect();
		return body;
	}

	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public static String md5(String s) {
		return MD5.encode(s);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Saves every string of the Bundle under its key. */
	public static void sharedPreferencesSave(Bundle values, Context context) {
		SharedPreferences.Editor editor = prefs(context).edit();
		// Bundle.getString gives null for a non-string value, and SharedPreferences treats a null
		// string as removing that key.
		for (String key : values.keySet()) editor.putString(key, values.getString(key));
		// commit writes synchronously, so a read made right after sees the new values.
		editor.commit();
	}

	/** The saved value, or null if none was saved. */
	public static String getValueFromSharedPreferencesSave(String key, Context context) {
		return prefs(context).getString(key, null);
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, and the match is on the full class
		// name.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) return true;
		}
		return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// The answer is false when there is no ConnectivityManager or no active network.
		return info != null && info.isConnected();
	}

	/** The payment order carried by the Bundle (keys mid, gid, sid, uif, utp, eif, bakurl, timestamp). */
	public static DorrevikPaymentTO genDorrevikPaymentTO(Bundle params) {
		DorrevikPaymentTO to = new DorrevikPaymentTO();
		to.mid = params.getString("mid");
		to.gid = params.getString("gid");
		to.sid = params.getString("sid");
		to.uif = params.getString("uif");
		to.utp = params.getString("utp");
		to.eif = params.getString("eif");
		to.bakurl = params.getString("bakurl");
		to.timestamp = params.getString("timestamp");
		return to;
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
