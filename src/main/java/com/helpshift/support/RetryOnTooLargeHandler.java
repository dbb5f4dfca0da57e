/*
 * Decides what to do with a metadata update result. Status 413 sends the update again without
 * "custom_meta", using the given success and failure handlers. Any other status is forwarded to
 * the failure handler.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

final class RetryOnTooLargeHandler extends Handler {
    final SupportCore core;
    final JSONObject metaData;
    final Handler successHandler;
    final Handler failureHandler;
    final String profileId;
    final String issueId;

    RetryOnTooLargeHandler(SupportCore core, JSONObject metaData, Handler successHandler, Handler failureHandler, String profileId, String issueId) {
        this.core = core;
        this.metaData = metaData;
        this.successHandler = successHandler;
        this.failureHandler = failureHandler;
        this.profileId = profileId;
        this.issueId = issueId;
    }

    @Override
    public final void handleMessage(Message msg) {
        HashMap retVal = (HashMap) msg.obj;
        // msg.obj must be a map with an Integer "status"; otherwise the cast or the unboxing
        // throws.
        int statusCode = (Integer) retVal.get("status");
        if (statusCode == HttpURLConnection.HTTP_ENTITY_TOO_LARGE) {
            // Payload too large: send again without the custom metadata
            metaData.remove("custom_meta");
            // remove changes the shared metaData object itself, so later users of it also lose
            // "custom_meta".
            core.metaUpdater.update(successHandler, failureHandler,
                    profileId, issueId, metaData.toString());
        } else {
            Message message = failureHandler.obtainMessage();
            message.obj = retVal;
            failureHandler.sendMessage(message);
        }
    }
}
