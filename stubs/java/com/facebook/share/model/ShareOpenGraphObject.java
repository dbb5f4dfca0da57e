/* Stand-in for the Facebook SDK 4.x share model ShareOpenGraphObject (see ShareContent). */
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphObject extends ShareContent {
    ShareOpenGraphObject(Bundle params) {
        super(params);
    }

    public static class Builder extends ShareContent.Builder<Builder> {
        public Builder putString(String key, String value) {
            return put(key, value);
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(params);
        }
    }
}
