package com.helpshift.support;

import android.content.DialogInterface;

/** Remind me later. */
final class HSReviewFragment$2 implements DialogInterface.OnClickListener {
    final ReviewDialogFragment fragment;

    HSReviewFragment$2(ReviewDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EventLog.logPeriodicResponse("later");
        ReviewDialogFragment.clearReviewPrompt();
    }
}
