package com.helpshift.support;

import android.view.KeyEvent;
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
        // 4 is EditorInfo.IME_ACTION_SEND. Returning false still lets the editor apply its default
        // handling.
        if (actionId == 4) {
            sendButton.performClick();
        }
        return false;
    }
}
