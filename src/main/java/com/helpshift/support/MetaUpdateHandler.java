package com.helpshift.support;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;

final class MetaUpdateHandler extends Handler {
    final SupportCore core;
    final String arg1;
    final String arg2;
    final String arg3;
    final String arg4;
    final int arg5;
    final String arg6;
    final Handler replyHandler;

    MetaUpdateHandler(SupportCore core, String arg1, String arg2, String arg3, String arg4, int arg5, String arg6, Handler replyHandler) {
        this.core = core;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
        this.arg6 = arg6;
        this.replyHandler = replyHandler;
    }

    @Override
    public final void handleMessage(Message msg) {
        // A JSON error while storing is only logged, and the reply is still sent.
        try {
            core.storage.updateMeta(arg1, arg2, arg3, arg4, arg5, arg6);
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", "JSON Exception", e);
        }
        Message message = replyHandler.obtainMessage();
        // The incoming result map is forwarded unchanged, so the caller sees the server result
        // whether or not storage succeeded.
        message.obj = (HashMap) msg.obj;
        replyHandler.sendMessage(message);
    }
}
