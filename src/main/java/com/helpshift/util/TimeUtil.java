package com.helpshift.util;

import android.text.TextUtils;

public final class TimeUtil {
    /** A timestamp in seconds with a fraction (HSFormat.timestampFormat) as epoch milliseconds; empty is 0. */
    public static long toMillis(String timestamp) {
        return TextUtils.isEmpty(timestamp) ? 0L : Math.round(Double.parseDouble(timestamp) * 1000.0);
    }
}
