/*
 * Relays each result arriving on the poller thread's looper to the fragment's success handler,
 * copying obj into a fresh message because the incoming one is recycled after dispatch.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;

final class PollerForwardHandler extends Handler {

    final PollerThread poller;

    PollerForwardHandler(PollerThread poller) {
        super();
        this.poller = poller;
    }

    @Override
    public final void handleMessage(Message msg) {
        Message m = poller.fragment.fetchMessagesSuccess.obtainMessage();
        m.obj = msg.obj;
        poller.fragment.fetchMessagesSuccess.sendMessage(m);
    }
}
