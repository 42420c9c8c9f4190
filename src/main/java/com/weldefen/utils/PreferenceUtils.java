/*
 * Keeps one cached wrapper around the default shared preferences of the application context; each
 * put writes through commit before returning.
 */
package com.weldefen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application's shared preferences, set up with its context.
 */
public class PreferenceUtils {
	private static PreferenceUtils instance;
	private final Context app;
	private final SharedPreferences prefs;

	private PreferenceUtils(Context app) {
		this.app = app;
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * A new wrapper is built when none exists or the caller's application context differs from the
	 * cached one.
	 */
	public static PreferenceUtils instance(Context context) {
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new PreferenceUtils(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Gives null until instance(Context) has run once, so call that first.
	 */
	public static PreferenceUtils instance() {
		return instance;
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public void putString(String key, String value) {
		// commit writes on the calling thread; its success result is not returned.
		prefs.edit().putString(key, value).commit();
	}

	public float getFloat(String key, float def) {
		return prefs.getFloat(key, def);
	}

	public void putFloat(String key, float value) {
		prefs.edit().putFloat(key, value).commit();
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}
}
