/*
 * On any message, stores the name, email, update time and metadata for this profile and issue. It
 * then forwards the received object unchanged to the reply handler. A JSON failure while storing
 * is logged, and the reply is still sent.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;

final class MetaUpdateHandler extends Handler {
    final SupportCore core;
    final String profileId;
    final String issueId;
    final String name;
    final String email;
    final int updatedAt;
    final String meta;
    final Handler replyHandler;

    MetaUpdateHandler(SupportCore core, String profileId, String issueId, String name, String email, int updatedAt, String meta, Handler replyHandler) {
        this.core = core;
        this.profileId = profileId;
        this.issueId = issueId;
        this.name = name;
        this.email = email;
        this.updatedAt = updatedAt;
        this.meta = meta;
        this.replyHandler = replyHandler;
    }

    @Override
    public final void handleMessage(Message msg) {
        try {
            core.storage.updateMeta(profileId, issueId, name, email, updatedAt, meta);
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", "JSON Exception", e);
        }
        // A fresh Message carries the object on, because the incoming one belongs to the current
        // dispatch.
        Message message = replyHandler.obtainMessage();
        message.obj = msg.obj;
        replyHandler.sendMessage(message);
    }
}
