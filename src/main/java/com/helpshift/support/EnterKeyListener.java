/*
 * Makes the keyboard's send action press the send button, so sending from the keyboard takes the
 * same path as a tap. The listener ignores every other editor action.
 */
package com.helpshift.support;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

final class EnterKeyListener implements TextView.OnEditorActionListener {
    final HSMessagesFragment fragment;
    final ImageButton sendButton;

    EnterKeyListener(HSMessagesFragment fragment, ImageButton sendButton) {
        this.fragment = fragment;
        this.sendButton = sendButton;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false still lets the editor apply its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // performClick invokes the button's click listener directly, without any touch event.
            sendButton.performClick();
        }
        return false;
    }
}
