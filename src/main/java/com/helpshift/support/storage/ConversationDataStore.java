/*
 * Keeps the synced conversations as one JSON array string under the key "conversations" in a
 * private preferences file; save builds on what load returns, and clear empties the whole file.
 */
package com.helpshift.support.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.helpshift.support.ConversationCallback;

import org.json.JSONArray;
import org.json.JSONException;

/** The profile's conversations as last synced, kept in the app's preferences. */
public final class ConversationDataStore {
    private final SharedPreferences prefs;

    public ConversationDataStore(Context context) {
        prefs = context.getSharedPreferences("HSConversations", Context.MODE_PRIVATE);
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    public void save(JSONArray conversations) {
        // New entries are added after the stored ones and nothing is matched or replaced, so a
        // conversation saved twice appears twice until clear runs.
        JSONArray all = load(null);
        for (int i = 0; i < conversations.length(); i++) {
            all.put(conversations.opt(i));
        }
        prefs.edit().putString("conversations", all.toString()).apply();
    }

    /** The stored conversations, for the screen that the callback serves. */
    public JSONArray load(ConversationCallback callback) {
        try {
            return new JSONArray(prefs.getString("conversations", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
