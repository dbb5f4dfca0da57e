package com.helpshift.support;

import android.os.Handler;
import android.os.Message;

import com.helpshift.support.items.MessageItem;
import com.helpshift.support.model.PendingMessages;

final class SendSuccessHandler extends Handler {
    final HSMessagesFragment fragment;
    final int position;

    SendSuccessHandler(HSMessagesFragment hsMessagesFragment, int i) {
        this.fragment = hsMessagesFragment;
        this.position = i;
    }

    @Override
    public final void handleMessage(Message msg) {
        // position must still index the same item, since the item is read when the message
        // arrives, not when the handler is built.
        MessageItem message = (MessageItem) fragment.messagesList.get(position);
        message.failed = false;
        message.sent = true;
        message.sending = false;
        fragment.adapter.notifyDataSetChanged();
        // The pending entry is removed before its sending flag is cleared.
        PendingMessages.remove(message.id);
        PendingMessages.setSending(message.id, false);
        fragment.renderReplyMsg(msg);
    }
}
