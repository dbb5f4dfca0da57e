package com.helpshift.support.storage;

/** Whether the daily request is on; the server's config ("dc") turns it off. */
public final class DailyCheck {
    private static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
