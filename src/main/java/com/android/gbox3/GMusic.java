package com.android.gbox3;

import android.content.Context;

/**
 * Holds the context that the engine's music and sound calls play through.
 */
public class GMusic {
	static Context s_Context;

	public static void setContext(Context context) {
		s_Context = context;
	}
}
