/*
 * Quits the poller thread's looper, which ends the repeating issue fetch, then reloads the
 * fragment's messages; the null check covers a poller that has not yet created its handler.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;

final class RefreshMessagesHandler extends Handler {

    final HSMessagesFragment fragment;

    RefreshMessagesHandler(HSMessagesFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // stop the poller, then refresh the messages
        if (fragment.pollerThreadHandler != null) {
            fragment.pollerThreadHandler.getLooper().quit();
        }
        fragment.refreshMessages();
    }
}
