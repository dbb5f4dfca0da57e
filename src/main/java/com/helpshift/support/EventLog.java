/*
 * Collects timestamped events in a static JSON array until drainEvents hands the batch over and
 * starts a new one. Each event has three keys: "ts" holds seconds since the epoch formatted by
 * HSFormat, "t" holds the type, and "d" holds the optional data.
 */
package com.helpshift.support;

import android.test.suitebuilder.annotation.MediumTest;
import android.util.Log;

import com.helpshift.util.HSFormat;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MediumTest
public final class EventLog {
    private static JSONArray events = new JSONArray();
    public static String lastSyncTime;

    public static void logEvent(String type) {
        logEventWithData(type, null);
    }

    public static void logEventWithData(String type, JSONObject data) {
        JSONObject event = new JSONObject();
        try {
            // Dividing milliseconds by 1000.0 gives fractional seconds before formatting; for
            // example, 1500 ms becomes 1.5.
            event.put("ts", HSFormat.timestampFormat.format(System.currentTimeMillis() / 1000.0));
            event.put("t", type);
            // With null data, JSONObject.put removes the key, so "d" is absent rather than null.
            event.put("d", data);
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", "JSONException", e);
        }
        events.put(event);
    }

    public static JSONArray drainEvents() {
        JSONArray result = events;
        // Swapping in a new array keeps events logged after this call out of the returned batch.
        // lastSyncTime records the time of the drain in milliseconds.
        events = new JSONArray();
        lastSyncTime = Long.toString(new Date().getTime());
        return result;
    }

    public static JSONArray getEvents() {
        return events;
    }

    public static void logPeriodicResponse(String response) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", "periodic");
            data.put("response", response);
            logEventWithData("r", data);
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", "JSONException", e);
        }
    }
}
