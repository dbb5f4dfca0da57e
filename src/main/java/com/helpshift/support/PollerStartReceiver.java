/*
 * Starts the fragment's poller on any broadcast this receiver is registered for, without reading
 * the intent.
 */
package com.helpshift.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PollerStartReceiver extends BroadcastReceiver {
    final HSMessagesFragment fragment;

    PollerStartReceiver(HSMessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        fragment.startPoller();
    }
}
