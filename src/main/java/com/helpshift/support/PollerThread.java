package com.helpshift.support;

import android.os.Looper;

final class PollerThread implements Runnable {

    final HSMessagesFragment fragment;

    PollerThread(HSMessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Must come before the handler is created, because a Handler binds to the current thread's
        // looper.
        Looper.prepare();
        // start forward handler, which receives fetched messages
        // and forwards them onto the fragment's success handler
        fragment.pollerThreadHandler = new PollerForwardHandler(this);

        new IssuesFetchTask(this).run();
        // Blocks until another handler quits this looper.
        Looper.loop();
    }
}
