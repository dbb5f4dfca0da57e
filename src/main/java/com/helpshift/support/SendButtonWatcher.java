/*
 * Keeps the send button in step with the message box. Empty text disables the button, dims it and
 * applies the disabled tint; any other text enables it at full opacity with the enabled tint. Any
 * reported edit also marks the fragment's message box for persisting.
 */
package com.helpshift.support;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageButton;

import com.helpshift.support.util.ColorUtil;

final class SendButtonWatcher implements TextWatcher {
    final HSMessagesFragment fragment;
    final ImageButton sendButton;

    SendButtonWatcher(HSMessagesFragment fragment, ImageButton sendButton) {
        this.fragment = fragment;
        this.sendButton = sendButton;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // An all-zero change reports no edit, so the persist flag stays as it was.
        if (start != 0 || before != 0 || count != 0) {
            fragment.persistMessageBox = true;
        }
        if (s.length() == 0) {
            sendButton.setEnabled(false);
            // setAlpha takes an int from 0 to 255 here, so 64 is about a quarter of full opacity.
            sendButton.setAlpha(64);
            ColorUtil.tintDisabled(fragment.getContext(), sendButton.getDrawable());
            return;
        }
        sendButton.setEnabled(true);
        sendButton.setAlpha(255);
        ColorUtil.tintEnabled(fragment.getContext(), sendButton.getDrawable());
    }
}
