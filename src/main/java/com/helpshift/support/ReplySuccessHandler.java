/*
 * Marks a sent reply as delivered: it updates the item's flags, redraws the list, drops the item
 * from pending messages and renders the server reply. It then accepts the review request the
 * message refers to and logs an "r" event of type conversation. When the config holds a non-blank
 * "rurl", it also marks the app as reviewed and opens that URL.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.helpshift.support.items.MessageItem;
import com.helpshift.support.model.PendingMessages;

import org.json.JSONException;
import org.json.JSONObject;

final class ReplySuccessHandler extends Handler {
    final HSMessagesFragment fragment;
    final MessageItem message;

    ReplySuccessHandler(HSMessagesFragment hsMessagesFragment, MessageItem item) {
        this.fragment = hsMessagesFragment;
        this.message = item;
    }

    @Override
    public final void handleMessage(Message msg) {
        message.failed = false;
        message.sent = true;
        message.sending = false;
        fragment.adapter.notifyDataSetChanged();
        PendingMessages.setSending(message.id, false);
        PendingMessages.remove(message.id);
        fragment.renderReplyMsg(msg);
        fragment.hsApiData.acceptReviewRequest(message.refers);
        try {
            JSONObject data = new JSONObject();
            data.put("type", "conversation");
            EventLog.logEventWithData("r", data);
            // Trimming makes an "rurl" of only spaces count as empty, so nothing opens.
            String rurl = fragment.hsStorage.getConfig().optString("rurl", "").trim();
            if (!TextUtils.isEmpty(rurl)) {
                fragment.hsApiData.markReviewed();
                fragment.gotoApp(rurl);
            }
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", e.getMessage(), e);
        }
    }
}
