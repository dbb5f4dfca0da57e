/*
 * Collects the resource ids of the review prompt's title, message and three button labels as
 * constants, for callers to reference through this class.
 */
package com.helpshift.support;

import com.helpshift.R;

/** The review prompt's texts (res/values/support.xml). */
final class Strings {
    static final int reviewTitle = R.string.hs__review_title;
    static final int reviewMessage = R.string.hs__review_message;
    static final int rateButton = R.string.hs__rate_button;
    static final int remindLaterButton = R.string.hs__remind_later;
    static final int noThanksButton = R.string.hs__no_thanks;
}
