/* Stand-in for the Facebook SDK 4.x share model SharePhoto (see ShareContent). */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public final class SharePhoto extends ShareContent {
    SharePhoto(Bundle params) {
        super(params);
    }

    public static class Builder extends ShareContent.Builder<Builder> {
        public Builder setBitmap(Bitmap value) {
            return put("bitmap", value);
        }

        public Builder setImageUrl(Uri value) {
            return put("imageUrl", value);
        }

        public Builder setCaption(String value) {
            return put("caption", value);
        }

        public SharePhoto build() {
            return new SharePhoto(params);
        }
    }
}
