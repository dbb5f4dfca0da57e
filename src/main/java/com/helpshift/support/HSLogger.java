/*
 * Sends support-module diagnostics and their throwable to the Android debug log.
 */
package com.helpshift.support;

import android.util.Log;

final class HSLogger {
    static void log(String tag, String message, Throwable error) {
        Log.d(tag, message, error);
    }
}
