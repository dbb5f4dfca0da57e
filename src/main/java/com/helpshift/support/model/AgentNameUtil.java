package com.helpshift.support.model;

import org.json.JSONObject;

/** A review request's data as the server sends it. */
public final class AgentNameUtil {
    private final JSONObject data;

    public AgentNameUtil(JSONObject data) {
        this.data = data;
    }

    /** Seconds the notification stays; 0 shows none. */
    public int getDisplayDuration() {
        return data.optInt("display_duration");
    }

    /** In HSFormat.dateFormat. */
    public String getCreatedAt() {
        return data.optString("created_at");
    }
}
