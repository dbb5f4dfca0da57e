/*
 * Applies the loaded remote config and then copies the core's root URL into session storage,
 * skipping a null or empty URL. It reads the core and storage through LifecycleTracker's static
 * fields, so those must be set before this runs.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.helpshift.support.config.remote.RemoteConfig;

import org.json.JSONObject;

final class SessionInitHandler extends Handler {
    final LifecycleTracker tracker;

    SessionInitHandler(LifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void handleMessage(Message msg) {
        JSONObject config = (JSONObject) msg.obj;
        RemoteConfig.apply(config);
        String rootUrl = LifecycleTracker.core.getRootUrl();
        if (!TextUtils.isEmpty(rootUrl)) LifecycleTracker.storage.setRootUrl(rootUrl);
    }
}
