/*
 * Replaces the stored conversation list with the fetched one and sends the reloaded list to the
 * reply handler as CONVERSATIONS_LOADED. It then starts a daemon thread that runs
 * ResponseRunnable. SupportCore.finishSync runs whether or not a response arrived.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;

import com.helpshift.support.constants.SyncStatus;

import java.util.HashMap;

import org.json.JSONArray;

final class ConversationsResponseHandler extends Handler {
    final SupportCore core;
    final Handler replyHandler;
    final ConversationCallback callbackType;

    ConversationsResponseHandler(SupportCore core, Handler replyHandler, ConversationCallback callbackType) {
        this.core = core;
        this.replyHandler = replyHandler;
        this.callbackType = callbackType;
    }

    @Override
    public final void handleMessage(Message msg) {
        HashMap retVal = (HashMap) msg.obj;
        if (retVal != null) {
            JSONArray list = (JSONArray) retVal.get("response");
            // Clearing first makes the store hold only the fetched list, with no older entries
            // mixed in.
            core.dataStore.clear();
            core.dataStore.save(list);
            Message message = replyHandler.obtainMessage();
            message.obj = core.dataStore.load(callbackType);
            message.what = SyncStatus.CONVERSATIONS_LOADED;
            replyHandler.sendMessage(message);
            Thread t = new Thread(new ResponseRunnable(this));
            // As a daemon, the thread does not keep the process alive.
            t.setDaemon(true);
            t.start();
        }
        SupportCore.finishSync();
    }
}
