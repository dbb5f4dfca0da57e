package com.helpshift.support;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** The support module's session data, kept in the app's preferences. */
final class SessionStorage {
    private final SharedPreferences prefs;

    SessionStorage(Context context) {
        prefs = context.getSharedPreferences("HSSessionData", Context.MODE_PRIVATE);
    }

    private JSONObject getJson(String key) {
        try {
            return new JSONObject(prefs.getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    int getBcl() {
        return prefs.getInt("bcl", 10);
    }

    void setBcl(int bcl) {
        prefs.edit().putInt("bcl", bcl).apply();
    }

    JSONObject getConfig() {
        return getJson("config");
    }

    void saveConfig(JSONObject config) {
        put("config", config.toString());
    }

    void setRootUrl(String rootUrl) {
        put("rootUrl", rootUrl);
    }

    String getProfileId() {
        return prefs.getString("profileId", null);
    }

    void setProfileId(String profileId) {
        put("profileId", profileId);
    }

    String getPublishId(String profileId) {
        return prefs.getString("publishId:" + profileId, "");
    }

    String getMessageDraft(String profileId) {
        return prefs.getString("draft:" + profileId, "");
    }

    String getLastRfrId() {
        return prefs.getString("lastRfrId", "");
    }

    long getLastDailyCheck() {
        return prefs.getLong("lastDailyCheck", 0L);
    }

    void setLastDailyCheck(long time) {
        prefs.edit().putLong("lastDailyCheck", time).apply();
    }

    /** The start of the latest session, in seconds (HSFormat.timestampFormat). */
    String getLastUpdatedTime() {
        return prefs.getString("lastUpdatedTime", "");
    }

    void setLastUpdatedTime(String time) {
        put("lastUpdatedTime", time);
    }

    int getReviewCounter() {
        return prefs.getInt("reviewCounter", 0);
    }

    void setReviewCounter(int count) {
        prefs.edit().putInt("reviewCounter", count).apply();
    }

    boolean isReviewDisabled() {
        return prefs.getBoolean("reviewDisabled", false);
    }

    void disableReview() {
        prefs.edit().putBoolean("reviewDisabled", true).apply();
    }

    /** Keeps the meta that the profile last set, once the server has it. */
    void updateMeta(String profileId, String issueId, String name, String email, int updatedAt, String meta) throws JSONException {
        JSONObject record = new JSONObject().put("issue_id", issueId).put("name", name).put("email", email)
                .put("updated_at", updatedAt).put("meta", new JSONObject(meta));
        put("meta:" + profileId, record.toString());
    }

    /** Message id to MessageStatus of its status report. */
    JSONObject getMessageStatuses() {
        return getJson("messageStatus");
    }

    synchronized void setMessageStatus(String messageId, int status) {
        try {
            put("messageStatus", getMessageStatuses().put(messageId, status).toString());
        } catch (JSONException e) {
            HSLogger.log("HelpShiftDebug", "message status", e);
        }
    }
}
