package com.tumblr.remember;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Replacement for the unserved com.tumblr:remember library: a key-value store kept in the
 * SharedPreferences file named at init. Only the members the app calls.
 */
public class Remember {

	private static SharedPreferences preferences;

	public static void init(Context context, String name) {
		preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void putString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public static String getString(String key, String fallback) {
		return preferences.getString(key, fallback);
	}

	public static void remove(String key) {
		preferences.edit().remove(key).apply();
	}

}
