/* Stand-in for the Facebook SDK 4.x share model ShareOpenGraphAction (see ShareContent). */
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphAction extends ShareContent {
    ShareOpenGraphAction(Bundle params) {
        super(params);
    }

    public static class Builder extends ShareContent.Builder<Builder> {
        public Builder setActionType(String value) {
            return put("actionType", value);
        }

        public Builder putObject(String key, ShareOpenGraphObject value) {
            return put(key, value);
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(params);
        }
    }
}
