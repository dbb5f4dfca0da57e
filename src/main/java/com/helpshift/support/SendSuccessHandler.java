/*
 * Marks a message as sent: it sets the item's flags, redraws the list, removes the item from
 * pending messages, clears its pending sending flag and renders the server reply from the received
 * message. Unlike ReplySuccessHandler, it does no review or event handling.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;

import com.helpshift.support.items.MessageItem;
import com.helpshift.support.model.PendingMessages;

final class SendSuccessHandler extends Handler {
    final HSMessagesFragment fragment;
    final MessageItem message;

    SendSuccessHandler(HSMessagesFragment hsMessagesFragment, MessageItem item) {
        this.fragment = hsMessagesFragment;
        this.message = item;
    }

    @Override
    public final void handleMessage(Message msg) {
        message.failed = false;
        message.sent = true;
        message.sending = false;
        fragment.adapter.notifyDataSetChanged();
        PendingMessages.remove(message.id);
        PendingMessages.setSending(message.id, false);
        fragment.renderReplyMsg(msg);
    }
}
