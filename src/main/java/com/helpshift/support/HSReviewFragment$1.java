package com.helpshift.support;

import android.content.DialogInterface;
import android.text.TextUtils;

/** Rate: opens the review URL (the extras' or the config's "rurl"). */
final class HSReviewFragment$1 implements DialogInterface.OnClickListener {
    final ReviewDialogFragment fragment;

    HSReviewFragment$1(ReviewDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String url = fragment.reviewUrl;
        if (TextUtils.isEmpty(url)) {
            url = fragment.storage.getConfig().optString("rurl");
        }
        ReviewDialogFragment.openReviewUrl(fragment.getContext(), url);
        EventLog.logPeriodicResponse("reviewed");
        ReviewDialogFragment.clearReviewPrompt();
    }
}
