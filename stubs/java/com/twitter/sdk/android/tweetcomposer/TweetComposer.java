/* Stand-in for Twitter Kit's tweet composer: show starts a send intent with the tweet. */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {
    public static class Builder {
        private final Context context;
        private String text = "";
        private Uri image;
        private URL url;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        /**
         * A plain ACTION_SEND for any app; Twitter Kit targets the Twitter app and falls back to
         * its web composer.
         */
        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND).setType(image == null ? "text/plain" : "image/*")
                    .putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, image);
            }
            context.startActivity(intent);
        }
    }
}
