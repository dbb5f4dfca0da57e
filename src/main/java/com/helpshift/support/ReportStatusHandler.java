/*
 * When a request returns a non-null result, marks the message SENT in the core. It then sends the
 * callback handler a map with status 0 and the message id. A null result does nothing.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

final class ReportStatusHandler extends Handler {
    final SupportCore core;
    final String messageId;
    final Handler requestHandler;
    final Handler callback;

    ReportStatusHandler(SupportCore core, String messageId, Handler requestHandler, Handler callback) {
        this.core = core;
        this.messageId = messageId;
        this.requestHandler = requestHandler;
        this.callback = callback;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.obj != null) {
            core.updateStatus(messageId, MessageStatus.SENT);
            // The message is obtained from requestHandler, but callback.sendMessage makes callback
            // the target that handles it.
            Message message = requestHandler.obtainMessage();
            HashMap<String, Object> retVal = new HashMap<String, Object>();
            retVal.put("status", 0);
            retVal.put("id", messageId);
            message.obj = retVal;
            callback.sendMessage(message);
        }
    }
}
