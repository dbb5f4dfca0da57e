/*
 * Stores the message on this handler's thread and then refreshes the fragment's message list. The
 * store uses the root URL from the fragment's API data. A JSON failure while storing is only
 * logged, and the refresh still runs.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;

final class AddMessageHandler extends Handler {
    final HSMessagesFragment fragment;
    final String message;

    AddMessageHandler(HSMessagesFragment hsMessagesFragment, String message) {
        this.fragment = hsMessagesFragment;
        this.message = message;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            fragment.hsApiData.storage.storeMessage(message, fragment.hsApiData.getRootUrl());
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", "addMessageHandler", e);
        }
        fragment.refreshMessages();
    }
}
