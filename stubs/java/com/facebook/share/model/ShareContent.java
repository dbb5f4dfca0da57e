/*
 * Stand-in for the Facebook SDK 4.x share models: the content a Facebook dialog shows, kept as a
 * Bundle that the dialog hands to the Facebook screen as extras.
 */
package com.facebook.share.model;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareContent {
    public final Bundle params;

    protected ShareContent(Bundle params) {
        this.params = params;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        protected final Bundle params = new Bundle();

        protected B put(String key, Object value) {
            if (value instanceof Parcelable) {
                params.putParcelable(key, (Parcelable) value);
            } else if (value instanceof ShareContent) {
                params.putBundle(key, ((ShareContent) value).params);
            } else if (value instanceof List) {
                params.putStringArrayList(key, new ArrayList<String>((List<String>) value));
            } else if (value != null) {
                params.putString(key, value.toString());
            }
            return (B) this;
        }

        public B setContentUrl(android.net.Uri url) {
            return put("contentUrl", url.toString());
        }

        public B setPeopleIds(List<String> peopleIds) {
            return put("peopleIds", peopleIds);
        }

        public B setRef(String ref) {
            return put("ref", ref);
        }
    }
}
