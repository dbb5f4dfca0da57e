/*
 * Handles an error message for the messages fragment: reads the Integer "status" from the HashMap
 * payload, quits the poller's looper unless status is -1, and shows an error snackbar only while
 * the fragment is not detached.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;

import com.helpshift.support.util.SnackbarUtil;

import java.util.HashMap;

final class ErrorStatusHandler extends Handler {

    final HSMessagesFragment fragment;

    ErrorStatusHandler(HSMessagesFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);

        HashMap messageInfo = (HashMap) msg.obj;
        Integer status = (Integer) messageInfo.get("status");
        if (status.intValue() != -1 && fragment.pollerThreadHandler != null) {
            fragment.pollerThreadHandler.getLooper().quit();
        }

        if(!fragment.isDetached()) {
            SnackbarUtil.showErrorSnackbar(status, fragment.getView());
        }
    }

}
