package com.helpshift.support;

/** The review prompt on screen (ReviewDialogFragment.currentReviewPrompt while HSReview shows it). */
final class ReviewPrompt {
}
