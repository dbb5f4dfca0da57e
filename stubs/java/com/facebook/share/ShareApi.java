/*
 * Stand-in for the Facebook SDK 4.x direct share through the Graph API (GraphRequest's host, a
 * stub Graph server here). Each photo of a SharePhotoContent is posted to me/photos with its
 * caption and its image (the bitmap's PNG bytes in base64 as "source", or the image URL as
 * "url"); a ShareLinkContent is posted to me/feed (link, name, description, picture, tags). The
 * posts go one after another with the current access token. The callback gets onSuccess with
 * the last post's id, or onError with the Graph error message at the first failure, on the main
 * thread.
 */
package com.facebook.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareApi {
    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        List<JSONObject> posts = new ArrayList<JSONObject>();
        String path;
        try {
            if (content instanceof SharePhotoContent) {
                path = "me/photos";
                for (Bundle photo : content.params.<Bundle>getParcelableArrayList("photos")) {
                    JSONObject post = new JSONObject().put("caption", photo.getString("caption"));
                    Bitmap bitmap = photo.getParcelable("bitmap");
                    if (bitmap != null) {
                        ByteArrayOutputStream png = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                        post.put("source", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
                    } else {
                        post.put("url", String.valueOf(photo.getParcelable("imageUrl")));
                    }
                    posts.add(post);
                }
            } else {
                path = "me/feed";
                Bundle link = content.params;
                List<String> people = link.getStringArrayList("peopleIds");
                posts.add(new JSONObject().put("link", link.getString("contentUrl"))
                        .put("name", link.getString("contentTitle"))
                        .put("description", link.getString("contentDescription"))
                        .put("picture", String.valueOf(link.getParcelable("imageUrl")))
                        .put("tags", people == null ? null : TextUtils.join(",", people)));
            }
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.toString()));
            return;
        }
        post(path, posts, 0, null, callback);
    }

    /** Posts posts[index..] one after another; lastId is the previous post's id. */
    private static void post(final String path, final List<JSONObject> posts, final int index, String lastId,
                             final FacebookCallback<Sharer.Result> callback) {
        if (index == posts.size()) {
            callback.onSuccess(new Sharer.Result(lastId));
            return;
        }
        GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), path, posts.get(index), new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject body = response.getJSONObject();
                if (body == null) {
                    callback.onError(new FacebookException(response.getErrorMessage()));
                } else {
                    post(path, posts, index + 1, body.optString("id"), callback);
                }
            }
        }).executeAsync();
    }
}
