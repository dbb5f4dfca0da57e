/*
 * Records a failed send: it sets the item's failed flag, clears sending on the item and in pending
 * messages, and redraws the list. An error snackbar for the result's status appears only if the
 * fragment is attached. The item is not removed from pending messages.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;

import com.helpshift.support.items.MessageItem;
import com.helpshift.support.model.PendingMessages;
import com.helpshift.support.util.SnackbarUtil;

import java.util.HashMap;

final class SendFailureHandler extends Handler {
    final HSMessagesFragment fragment;
    final MessageItem message;

    SendFailureHandler(HSMessagesFragment hsMessagesFragment, MessageItem item) {
        this.fragment = hsMessagesFragment;
        this.message = item;
    }

    @Override
    public final void handleMessage(Message msg) {
        message.failed = true;
        message.sending = false;
        PendingMessages.setSending(message.id, false);
        fragment.adapter.notifyDataSetChanged();
        HashMap result = (HashMap) msg.obj;
        // msg.obj must be a map whose Integer "status" the snackbar shows.
        Integer status = (Integer) result.get("status");
        // A detached fragment gets no snackbar, since its view is no longer attached to an
        // activity.
        if (!fragment.isDetached()) {
            SnackbarUtil.showErrorSnackbar(status, fragment.getView());
        }
    }
}
