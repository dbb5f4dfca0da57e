/* Stand-in for the Facebook SDK 4.x direct share through the Graph API, which is not here: it fails. */
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public class ShareApi {
    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        callback.onError(new FacebookException("Facebook is not reachable here"));
    }
}
