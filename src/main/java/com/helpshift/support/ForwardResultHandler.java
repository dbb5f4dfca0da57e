/*
 * Ends a sync by clearing SupportCore.isSyncing and forwarding the received result map, unchanged,
 * to the reply handler as SYNC_FINISHED.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;

import com.helpshift.support.constants.SyncStatus;

import java.util.HashMap;

final class ForwardResultHandler extends Handler {
    final SupportCore core;
    final Handler replyHandler;

    ForwardResultHandler(SupportCore core, Handler replyHandler) {
        this.core = core;
        this.replyHandler = replyHandler;
    }

    @Override
    public final void handleMessage(Message msg) {
        HashMap retVal = (HashMap) msg.obj;
        // The flag is cleared before forwarding, so code reacting to SYNC_FINISHED already sees
        // that no sync is running.
        SupportCore.isSyncing = false;
        Message message = replyHandler.obtainMessage();
        message.obj = retVal;
        message.what = SyncStatus.SYNC_FINISHED;
        replyHandler.sendMessage(message);
    }
}
