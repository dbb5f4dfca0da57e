/*
 * Receives the JSONArray of newly synced messages relayed from the poller thread. When it is
 * non-empty, it recomputes whether agent names show, refreshes the fragment's messages and status,
 * and scrolls to the last adapter row. An empty array changes nothing.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;

import com.helpshift.support.conversation.AgentNameUtil;

import org.json.JSONArray;

final class FetchMessagesSuccessHandler extends Handler {

    final HSMessagesFragment fragment;

    FetchMessagesSuccessHandler(HSMessagesFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        JSONArray synced = (JSONArray) msg.obj;
        if (synced.length() > 0) {
            fragment.showAgentName = AgentNameUtil.shouldShowAgentName(fragment.issueId);
            fragment.refreshMessages();
            fragment.refreshStatus();
            fragment.messagesListView.setSelection(fragment.adapter.getCount() - 1);
        }
    }
}
