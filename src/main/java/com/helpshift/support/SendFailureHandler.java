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
        HashMap status = (HashMap) msg.obj;
        // msg.obj must be a map whose Integer "status" is used as the snackbar resource id.
        Integer resId = (Integer) status.get("status");
        // Detached fragments skip the snackbar, but the failed state is kept.
        if (!fragment.isDetached()) {
            SnackbarUtil.showErrorSnackbar(resId, fragment.getView());
        }
    }
}
