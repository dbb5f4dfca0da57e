/*
 * Stand-in for Twitter Kit sign-in. authorize starts the Twitter sign-in screen for result
 * (action com.twitter.sdk.android.AUTHORIZE, the consumer key as an extra). Its result, handed to
 * onActivityResult: RESULT_OK with the extras token, secret, user_id and screen_name signs in;
 * anything else fails.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Fabric;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> pending;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * Unlike Twitter Kit, which throws IllegalArgumentException for a null activity or callback,
     * this stub checks neither.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        Twitter kit = Fabric.getKit(Twitter.class);
        if (kit == null) {
            throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        }
        pending = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE")
                .putExtra("consumer_key", kit.getAuthConfig().getConsumerKey()), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("token")) {
            TwitterSession session = new TwitterSession(
                    new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret")),
                    data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"));
            Twitter.getSessionManager().setActiveSession(session);
            callback.success(new Result<TwitterSession>(session));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }
}
