/*
 * Passes each message to the fragment's renderReplyMsg, on the thread whose looper this handler
 * was created on.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;

final class ReplyRenderHandler extends Handler {

    final HSMessagesFragment fragment;

    ReplyRenderHandler(HSMessagesFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        fragment.renderReplyMsg(msg);
    }
}
