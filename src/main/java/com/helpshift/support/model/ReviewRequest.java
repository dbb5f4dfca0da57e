package com.helpshift.support.model;

import org.json.JSONObject;

/** A review request's data as the server sends it. */
public final class ReviewRequest {
    private final JSONObject data;

    public ReviewRequest(JSONObject data) {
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
