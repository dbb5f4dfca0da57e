/*
 * On any message, looks up the review request by id and shows an in-app notification for it.
 * Nothing is shown when its display duration is 0 or when the same id was the last one shown.
 * After showing, the id is stored as the last shown. A parse failure of the creation time is
 * logged, and no id is recorded.
 */
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.helpshift.support.model.ReviewRequest;
import com.helpshift.support.storage.ReviewRequestStore;
import com.helpshift.support.util.NotificationUtil;
import com.helpshift.util.HSFormat;

import java.text.ParseException;

final class RfrAcceptedHandler extends Handler {
    final SupportCore core;
    final String rfrId;

    RfrAcceptedHandler(SupportCore core, String rfrId) {
        this.core = core;
        this.rfrId = rfrId;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            ReviewRequest reviewRequest = ReviewRequestStore.get(rfrId);
            int displayDuration = reviewRequest.getDisplayDuration();
            // Checking the stored last id means a repeat of the same request shows nothing.
            if (displayDuration != 0 && !rfrId.equals(core.storage.getLastRfrId())) {
                // The creation time comes from HSFormat.dateFormat, and the int cast keeps only
                // the low 32 bits of its milliseconds.
                long rfrTime = HSFormat.dateFormat.parse(reviewRequest.getCreatedAt()).getTime();
                NotificationUtil.show(core.context, rfrId, (int) rfrTime, displayDuration, "inapp", NotificationUtil.defaultOptions(core.context));
                core.storage.setLastRfrId(rfrId);
            }
        } catch (ParseException e) {
            Log.d("HelpShiftDebug", "rfrAccepted", e);
        }
    }
}
