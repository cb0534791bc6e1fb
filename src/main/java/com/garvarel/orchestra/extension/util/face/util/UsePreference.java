/*
 * A static store of strings over one private preferences file. Every call opens the file by name,
 * and writes use commit, so a value is stored by the time setValue or deleteValue returns.
 */
package com.garvarel.orchestra.extension.util.face.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The page's preferences, kept in the app's private SharedPreferences.
 */
public class UsePreference {

	private static final String NAME = "OFUserPreference";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static Iterable<String> getKeys(Context context) {
		// Lists every key in the file, including keys whose values are not strings.
		return preferences(context).getAll().keySet();
	}

	/**
	 * A missing key reads as "".
	 */
	public static String getValue(Context context, String key) {
		return preferences(context).getString(key, "");
	}

	public static void setValue(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).commit();
	}

	public static void deleteValue(Context context, String key) {
		// Removing a key that is absent leaves the file unchanged.
		preferences(context).edit().remove(key).commit();
	}
}
