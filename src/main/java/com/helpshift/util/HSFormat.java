package com.helpshift.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Shared formats: timestamps in seconds with a fraction, and the server's dates (UTC). */
public final class HSFormat {
    public static final DecimalFormat timestampFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
}
