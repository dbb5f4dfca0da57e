/*
 * Shows a review prompt dialog with rate, remind-later and no-thanks buttons, set up from the host
 * activity's intent extras. Each button listener logs a periodic response through EventLog and
 * clears the static currentReviewPrompt, and rate also opens a review URL. Cancelling logs
 * "later". When the view is destroyed, review is disabled if the extras asked for it or gave no
 * value, and the host activity is finished.
 */
package com.helpshift.support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

public final class ReviewDialogFragment extends DialogFragment {

    private final String logTag = "HelpshiftDebug";
    private SupportCore sdkInstance;

    /**
     * Defaults to true, so review is disabled on teardown unless the extras set disableReview to
     * false.
     */
    private boolean reviewDisabled = true;
    /**
     * Becomes null when the extras lack "rurl"; the rate listener treats null and empty alike
     * through TextUtils.isEmpty.
     */
    String reviewUrl = "";

    /**
     * Static, so it is shared by all instances; every button and a cancel set it to null.
     */
    static ReviewPrompt currentReviewPrompt;
    SessionStorage storage;

    static void clearReviewPrompt() {
        currentReviewPrompt = null;
    }

    // opens the given url if some activity can handle it
    static void openReviewUrl(Context context, String url) {
        // Null or empty URLs are ignored; checking resolveActivity first avoids an
        // ActivityNotFoundException when no app handles the URL.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url.trim()));
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity hostActivity = getActivity();
        // getExtras() returns null when the intent has no extras, and then the field defaults stay
        // in place.
        Bundle args = hostActivity.getIntent().getExtras();

        if(args != null) {
            reviewDisabled = args.getBoolean("disableReview", true);
            reviewUrl = args.getString("rurl");
        }

        // Its storage supplies the rate button's config fallback, and onDestroyView calls
        // disableReview on this instance.
        sdkInstance = new SupportCore(hostActivity);
        storage = sdkInstance.storage;

        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);

        builder.setMessage(Strings.reviewMessage);
        final AlertDialog dialog = builder.create();
        dialog.setTitle(Strings.reviewTitle);
        // Touching outside no longer dismisses; a back press can still cancel, which reaches
        // onCancel.
        dialog.setCanceledOnTouchOutside(false);

        // rate
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(Strings.rateButton), new RateClickListener(this));

        // remind me later
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(Strings.remindLaterButton), new RemindLaterClickListener(this));

        // no, thanks
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(Strings.noThanksButton), new NoThanksClickListener(this));

        return dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling counts the same as the remind-later button.
        EventLog.logPeriodicResponse("later");
        currentReviewPrompt = null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Runs however the dialog closed, including after a rate click.
        if(reviewDisabled) {
            sdkInstance.disableReview();
        }
        getActivity().finish();
    }

    /** Rate: opens the review URL (the extras' or the config's "rurl"). */
    static final class RateClickListener implements DialogInterface.OnClickListener {
        final ReviewDialogFragment fragment;

        RateClickListener(ReviewDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Example: extras without "rurl" leave this null, so the config's "rurl" is used; if
            // that is empty too, nothing opens but "reviewed" is still logged.
            String url = fragment.reviewUrl;
            if (TextUtils.isEmpty(url)) {
                url = fragment.storage.getConfig().optString("rurl");
            }
            ReviewDialogFragment.openReviewUrl(fragment.getContext(), url);
            EventLog.logPeriodicResponse("reviewed");
            ReviewDialogFragment.clearReviewPrompt();
        }
    }

    /** Remind me later. */
    static final class RemindLaterClickListener implements DialogInterface.OnClickListener {
        final ReviewDialogFragment fragment;

        RemindLaterClickListener(ReviewDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            EventLog.logPeriodicResponse("later");
            ReviewDialogFragment.clearReviewPrompt();
        }
    }

    /** No, thanks. */
    static final class NoThanksClickListener implements DialogInterface.OnClickListener {
        final ReviewDialogFragment fragment;

        NoThanksClickListener(ReviewDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            EventLog.logPeriodicResponse("dontShowAgain");
            ReviewDialogFragment.clearReviewPrompt();
        }
    }
}
