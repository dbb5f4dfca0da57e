/* Stand-in for the Facebook SDK 4.x share model ShareFeedContent (see ShareContent). */
package com.facebook.share.internal;

import android.os.Bundle;

import com.facebook.share.model.ShareContent;

public final class ShareFeedContent extends ShareContent {
    ShareFeedContent(Bundle params) {
        super(params);
    }

    public static class Builder extends ShareContent.Builder<Builder> {
        /**
         * Unlike the SDK, which gives these values back through getters such as getLink, this stub
         * only stores them in params.
         */
        public Builder setToId(String value) {
            return put("toId", value);
        }

        public Builder setLink(String value) {
            return put("link", value);
        }

        public Builder setLinkName(String value) {
            return put("linkName", value);
        }

        public Builder setLinkCaption(String value) {
            return put("linkCaption", value);
        }

        public Builder setLinkDescription(String value) {
            return put("linkDescription", value);
        }

        public Builder setPicture(String value) {
            return put("picture", value);
        }

        public ShareFeedContent build() {
            return new ShareFeedContent(params);
        }
    }
}
