package com.helpshift.support;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** The activity that shows the review prompt (ReviewDialogFragment); the fragment finishes it. */
public final class HSReview extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ReviewDialogFragment.currentReviewPrompt = new ReviewPrompt();
            new ReviewDialogFragment().show(getSupportFragmentManager(), "hs_review");
        }
    }
}
