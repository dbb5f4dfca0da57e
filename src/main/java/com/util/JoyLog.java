package com.util;

import android.content.Context;
import android.util.Log;

/** The platform SDK's log, under one tag. */
public class JoyLog {
	public static final String TAG = "JoySdk";
	private static String sApp = "";

	/** Names the application in every later line. */
	public static void init(Context context) {
		sApp = context.getPackageName() + ": ";
	}

	public static void d(String msg) {
		Log.d(TAG, sApp + msg);
	}

	public static void log(String msg) {
		Log.i(TAG, sApp + msg);
	}

	public static void alg(String msg) {
		Log.v(TAG, sApp + msg);
	}

	public static void el(Throwable e) {
		Log.e(TAG, sApp + e, e);
	}
}
