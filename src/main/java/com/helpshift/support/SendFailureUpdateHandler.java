/*
 * Records a failed send: it flags the item as failed, stops its sending state on the item and in
 * pending messages, and redraws the list. An attached fragment also shows an error snackbar for
 * the result's status. The item remains in pending messages.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;

import com.helpshift.support.items.MessageItem;
import com.helpshift.support.model.PendingMessages;
import com.helpshift.support.util.SnackbarUtil;

import java.util.HashMap;

final class SendFailureUpdateHandler extends Handler {
    final HSMessagesFragment fragment;
    final MessageItem message;

    SendFailureUpdateHandler(HSMessagesFragment hsMessagesFragment, MessageItem item) {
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
        // The snackbar is shown only while the fragment is attached, so a detached fragment's view
        // is never used.
        if (!fragment.isDetached()) {
            SnackbarUtil.showErrorSnackbar(status, fragment.getView());
        }
    }
}
