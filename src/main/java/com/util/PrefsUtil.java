package com.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The platform SDK's saved values (tokens, account, device id, MyCard order), in one file. */
public class PrefsUtil {
	private static final String NAME = "joysdk";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** The saved value, or null when none is saved. */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
