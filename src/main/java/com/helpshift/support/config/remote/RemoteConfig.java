package com.helpshift.support.config.remote;

import com.helpshift.support.storage.DailyCheck;

import org.json.JSONObject;

/** Applies the server's config to the module's switches. */
public final class RemoteConfig {
    public static void apply(JSONObject config) {
        DailyCheck.setEnabled(config.optBoolean("dc", true));
    }
}
