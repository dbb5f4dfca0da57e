/* Stand-in for the Facebook SDK 4.x share model AppInviteContent (see ShareContent). */
package com.facebook.share.model;

import android.os.Bundle;

/**
 * Extends ShareContent here; the SDK's AppInviteContent is a ShareModel, not a ShareContent.
 */
public final class AppInviteContent extends ShareContent {
    AppInviteContent(Bundle params) {
        super(params);
    }

    public static class Builder extends ShareContent.Builder<Builder> {
        public Builder setApplinkUrl(String value) {
            return put("applinkUrl", value);
        }

        public Builder setPreviewImageUrl(String value) {
            return put("previewImageUrl", value);
        }

        public AppInviteContent build() {
            return new AppInviteContent(params);
        }
    }
}
