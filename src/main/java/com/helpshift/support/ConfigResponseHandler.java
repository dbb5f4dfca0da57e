/*
 * Applies a fetched configuration in four steps: it updates the stored bcl value, resets the
 * counter when the stored "pr" token changes, saves the config, and forwards the config to the
 * reply handler. A null message object means no response arrived, so nothing is stored or
 * forwarded.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigResponseHandler extends Handler {
    final SupportCore core;
    final Handler replyHandler;

    ConfigResponseHandler(SupportCore supportCore, Handler replyHandler) {
        this.core = supportCore;
        this.replyHandler = replyHandler;
    }

    @Override
    public final void handleMessage(Message msg) {
        HashMap retVal = (HashMap) msg.obj;
        if (retVal != null) {
            JSONObject config = (JSONObject) retVal.get("response");
            // The comparison and the write both default to 10. A config without "bcl" therefore
            // sets the stored value to 10 whenever it differs.
            if (core.storage.getBcl() != config.optInt("bcl", 10)) {
                core.storage.setBcl(config.optInt("bcl", 10));
            }
            try {
                JSONObject oldConfig = core.storage.getConfig().optJSONObject("pr");
                JSONObject newConfig = config.getJSONObject("pr");
                // The counter resets only when a stored "pr" exists and its "t" differs from the
                // new one. A missing new "pr" or a missing "t" throws, which skips the reset.
                if (oldConfig != null && !oldConfig.getString("t").equals(newConfig.getString("t"))) {
                    core.resetCounter();
                }
            } catch (JSONException e) {
                Log.d("HelpShiftDebug", "Reseting counter", e);
            }
            // The config is saved only after the "pr" check, so that check still reads the
            // previous config from storage.
            core.storage.saveConfig(config);
            Message message = replyHandler.obtainMessage();
            message.obj = config;
            replyHandler.sendMessage(message);
        }
    }
}
