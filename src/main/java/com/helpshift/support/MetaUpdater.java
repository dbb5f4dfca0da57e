package com.helpshift.support;

import android.os.Handler;

import java.util.Map;

/** Sends a profile's meta for an issue to the support server. */
final class MetaUpdater {
    private final SupportCore core;

    MetaUpdater(SupportCore core) {
        this.core = core;
    }

    void update(Handler success, Handler failure, String profileId, String issueId, String meta) {
        Map<String, String> params = core.params(profileId);
        params.put("issue_id", issueId);
        params.put("meta", meta);
        core.request("POST", "meta", params, success, failure);
    }
}
