package com.helpshift.support;

import android.app.IntentService;
import android.content.Intent;

/** Sends what is pending (message status reports) once the device is online. */
public final class HSRetryService extends IntentService {
    public HSRetryService() {
        super("HSRetryService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SupportCore.syncConversations(new SupportCore(this));
        SupportCore.endSync();
    }
}
