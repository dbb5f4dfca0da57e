/* Stand-in for the Facebook SDK 4.x share model ShareLinkContent (see ShareContent). */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareLinkContent extends ShareContent {
    ShareLinkContent(Bundle params) {
        super(params);
    }

    public static class Builder extends ShareContent.Builder<Builder> {
        public Builder setContentTitle(String value) {
            return put("contentTitle", value);
        }

        public Builder setImageUrl(Uri value) {
            return put("imageUrl", value);
        }

        public Builder setContentDescription(String value) {
            return put("contentDescription", value);
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(params);
        }
    }
}
