/*
 * Both methods open the file named by NAME in private mode on each call, so reads see what
 * setEditor stored under the same key.
 */
package com.evrerel.monitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes text in the app's one SharedPreferences file.
 */
public class SharedPreferencesHelper {

	private static final String NAME = "monitor";

	public static String getSharedPreferences(Context context, String key, String defValue) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setEditor(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, and its boolean result is not checked.
		editor.commit();
	}
}
