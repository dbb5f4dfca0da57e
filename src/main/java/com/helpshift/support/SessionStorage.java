/*
 * Keeps the support module's session state in a private SharedPreferences file. Simple values are
 * stored as strings, ints, longs or booleans. Structured data is stored as JSON text, which
 * getJson parses back. Per-profile keys carry the profile id as a suffix (publishId:, draft:,
 * meta:). Issues are kept per server under "issues:" plus the root URL. The issue and
 * message-status updates read the whole JSON value, change it and write it back, so they are
 * synchronized against each other. Every write uses apply, which saves in the background.
 */
package com.helpshift.support;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The support module's session data, kept in the app's preferences. */
final class SessionStorage {
    private final SharedPreferences prefs;

    SessionStorage(Context context) {
        prefs = context.getSharedPreferences("HSSessionData", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "{}" and unparsable text as a new object, so the result is never
     * null.
     */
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
        // Defaults to 10 when it has never been set.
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
        // An unset value reads as an empty string; a null profileId builds the key
        // "publishId:null".
        return prefs.getString("publishId:" + profileId, "");
    }

    void setPublishId(String profileId, String issueId) {
        put("publishId:" + profileId, issueId);
    }

    String getMessageDraft(String profileId) {
        return prefs.getString("draft:" + profileId, "");
    }

    void setMessageDraft(String profileId, String draft) {
        put("draft:" + profileId, draft);
    }

    String getLastRfrId() {
        return prefs.getString("lastRfrId", "");
    }

    void setLastRfrId(String rfrId) {
        put("lastRfrId", rfrId);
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
        // Throws JSONException before storing anything if meta isn't JSON object text. SupportCore
        // passes updatedAt in epoch seconds.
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
            // Adds or replaces this id's status in the whole map, then writes the map back; a
            // repeated id simply overwrites its status.
            put("messageStatus", getMessageStatuses().put(messageId, status).toString());
        } catch (JSONException e) {
            HSLogger.log("HelpShiftDebug", "message status", e);
        }
    }

    /** The issue as last synced from the server at rootUrl, with its "messages"; empty if none. */
    synchronized JSONObject getIssue(String issueId, String rootUrl) {
        // Never returns null, so callers can chain optJSONArray or optString.
        JSONObject issue = getJson("issues:" + rootUrl).optJSONObject(issueId);
        return issue == null ? new JSONObject() : issue;
    }

    /** Stores the synced issues and answers the messages that were not stored before. */
    synchronized JSONArray storeIssues(JSONArray issues, String rootUrl) throws JSONException {
        // A message counts as new when the previously stored copy of its issue lacks its id.
        // Example: stored issue A has messages 1 and 2, and the server sends A with 1, 2 and 3;
        // synced then holds 3.
        JSONArray synced = new JSONArray();
        JSONObject stored = getJson("issues:" + rootUrl);
        for (int i = 0; i < issues.length(); i++) {
            JSONObject issue = issues.getJSONObject(i);
            JSONArray messages = issue.getJSONArray("messages");
            for (int j = 0; j < messages.length(); j++) {
                if (!hasMessage(stored.optJSONObject(issue.getString("id")), messages.getJSONObject(j).getString("id"))) {
                    synced.put(messages.get(j));
                }
            }
            // The server's issue replaces the stored one wholesale, including its messages array.
            stored.put(issue.getString("id"), issue);
        }
        // Written once after the loop, so a JSONException midway saves none of the batch.
        put("issues:" + rootUrl, stored.toString());
        return synced;
    }

    /** Adds a message (JSON, as the server answered it) to its stored issue. */
    synchronized void storeMessage(String message, String rootUrl) throws JSONException {
        JSONObject added = new JSONObject(message);
        JSONObject stored = getJson("issues:" + rootUrl);
        JSONObject issue = stored.optJSONObject(added.getString("issue_id"));
        // A message for an issue not yet synced creates a minimal issue that holds only its id and
        // messages.
        if (issue == null) {
            issue = new JSONObject().put("id", added.getString("issue_id")).put("messages", new JSONArray());
            stored.put(issue.getString("id"), issue);
        }
        // A message whose id is already stored is skipped, so the same server answer stored twice
        // leaves one copy.
        if (!hasMessage(issue, added.getString("id"))) {
            issue.getJSONArray("messages").put(added);
        }
        put("issues:" + rootUrl, stored.toString());
    }

    private static boolean hasMessage(JSONObject issue, String messageId) {
        // A null issue or a missing messages array counts as no match.
        JSONArray messages = issue == null ? null : issue.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            if (messageId.equals(messages.optJSONObject(i).optString("id"))) {
                return true;
            }
        }
        return false;
    }
}
