/* Stand-in for the Facebook SDK 4.x share model SharePhotoContent (see ShareContent). */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    SharePhotoContent(Bundle params) {
        super(params);
    }

    public static class Builder extends ShareContent.Builder<Builder> {
        public Builder addPhotos(List<SharePhoto> photos) {
            ArrayList<Bundle> list = new ArrayList<Bundle>();
            for (SharePhoto photo : photos) {
                list.add(photo.params);
            }
            // Replaces photos from an earlier call; the SDK's addPhotos appends.
            params.putParcelableArrayList("photos", list);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(params);
        }
    }
}
