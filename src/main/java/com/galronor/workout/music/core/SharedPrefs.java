/*
 * Wraps one private SharedPreferences file for typed storage, opened on each call through the
 * context stored by init, so init must run first. put chooses the editor method from the runtime
 * type of the value, and get chooses the getter from the type of the default, so the default
 * decides the returned type.
 */
package com.galronor.workout.music.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
	private static Context appContext;

	public static void init(Context context) {
		appContext = context;
	}

	public static void put(String key, Object value) {
		SharedPreferences sp = appContext.getSharedPreferences(
				"com.galronor.workout.music", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other type, e.g. a Double 1.5, is logged and saved as the string "1.5"; a null
			// value lands here too and throws NullPointerException from toString.
			Logger.logErrorWith("SPUtil", "invalid put data: " + value.toString());
			editor.putString(key, value.toString());
		}
		// apply updates the in-memory copy at once and writes to disk in the background.
		editor.apply();
	}

	public static boolean contains(String key) {
		SharedPreferences sp = appContext.getSharedPreferences(
				"com.galronor.workout.music", Context.MODE_PRIVATE);
		return sp.contains(key);
	}

	/**
	 * Returns null when the default is null or of an unlisted type. A default whose type differs
	 * from the stored value, such as an Integer default for a stored String, makes
	 * SharedPreferences throw ClassCastException.
	 */
	public static Object get(String key, Object defaultObject) {
		SharedPreferences sp = appContext.getSharedPreferences(
				"com.galronor.workout.music", Context.MODE_PRIVATE);
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return null;
	}
}
