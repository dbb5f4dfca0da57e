/*
 * Installs one shared handler as the process-wide default for uncaught exceptions. It logs the
 * thread name and the throwable to JoyLog, then passes both to the default handler it replaced.
 */
package com.crash;

import android.content.Context;

import com.util.JoyLog;

/** Logs an uncaught exception with JoyLog, then hands it on to the handler that was there before. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler sInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	public void init(Context context) {
		// Skips a repeat init, so this handler never records itself as its own predecessor.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		JoyLog.log("crash in thread " + thread.getName());
		JoyLog.el(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
