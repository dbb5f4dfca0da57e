/*
 * Polling step run on the poller thread: fetches issues with the poller handler for results and
 * the fragment's failure handler, then reposts itself after 3000 ms.
 */
package com.helpshift.support;

import android.util.Log;

import org.json.JSONException;

final class IssuesFetchTask implements Runnable {

    final PollerThread poller;

    IssuesFetchTask(PollerThread poller) {
        this.poller = poller;
    }

    @Override
    public final void run() {
        try {
            poller.fragment.hsApiData.fetchIssues(poller.fragment.pollerThreadHandler, poller.fragment.fetchMessagesFailure, poller.fragment.chatLaunchSource);
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", "get issues", e);
        }
        // Reposted even after a JSONException, so polling stops only when the looper quits.
        poller.fragment.pollerThreadHandler.postDelayed(this, 3000L);
    }
}
