/*
 * Refreshes the fragment's message list on any broadcast this receiver is registered for, without
 * reading the intent's contents.
 */
package com.helpshift.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RefreshMessagesReceiver extends BroadcastReceiver {
    final HSMessagesFragment fragment;

    RefreshMessagesReceiver(HSMessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        fragment.refreshMessages();
    }
}
