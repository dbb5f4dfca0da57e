package com.helpshift.support;

import android.content.DialogInterface;

/** No, thanks. */
final class HSReviewFragment$3 implements DialogInterface.OnClickListener {
    final ReviewDialogFragment fragment;

    HSReviewFragment$3(ReviewDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EventLog.logPeriodicResponse("dontShowAgain");
        ReviewDialogFragment.clearReviewPrompt();
    }
}
