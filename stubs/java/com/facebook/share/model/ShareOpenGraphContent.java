/* Stand-in for the Facebook SDK 4.x share model ShareOpenGraphContent (see ShareContent). */
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphContent extends ShareContent {
    ShareOpenGraphContent(Bundle params) {
        super(params);
    }

    public static class Builder extends ShareContent.Builder<Builder> {
        public Builder setPreviewPropertyName(String value) {
            return put("previewPropertyName", value);
        }

        public Builder setAction(ShareOpenGraphAction value) {
            return put("action", value);
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(params);
        }
    }
}
