/*
 * Wraps the Twitter kit for sign-in, account binding and tweet sharing from the host activity.
 * init registers the Twitter and TweetComposer kits with Fabric when both consumer values are
 * present in the app's meta-data. login and bind then run the same authorize flow, store the
 * session's user id and name, and hand the id to NetHandler, whose result goes straight to the
 * caller's callback. The host activity must pass its onActivityResult calls here so the auth
 * client can finish authorizing. Sharing either opens the composer with a local image Uri or first
 * downloads a remote image with Volley; the pending share callback lives in a static field shared
 * across instances.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.util.JoyLog;
import com.zenranex.stat.DeviceInfo;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterApp {
    /**
     * Static, so a share on any instance replaces the callback of an earlier one; the failure
     * paths report to it and then clear it.
     */
    public static OnShare mOnShare;
    /**
     * Empty until an authorize succeeds, then the session's user id as text.
     */
    String mUserId="";
    String mUserName="";
    public String getUserId(){
        return mUserId;
    }
    public String getUserName(){
        return mUserName;
    }
    public void init(Activity activity){
        String twitterConsumerKey = DeviceInfo.getMetaData(activity,"twitterConsumerKey");
        String twitterConsumerSecret = DeviceInfo.getMetaData(activity,"twitterConsumerSecret");
        // When either value is missing or empty, Fabric is not set up and nothing is reported.
        if(twitterConsumerKey!=null&&!"".equals(twitterConsumerKey)&&twitterConsumerSecret!=null&&!"".equals(twitterConsumerSecret)){
            TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret);
            Fabric.with(activity, new Twitter(authConfig), new TweetComposer());
        }
    }
    public void login(final Activity activity,final OnLogin onLogin){
        try {
            getTwitterAuthClient().authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    // Reads the active session from the session manager rather than from result.
                    TwitterSession session= Twitter.getSessionManager().getActiveSession();
                    TwitterAuthToken authToken=session.getAuthToken();
                    String token = authToken.token;
                    String secret = authToken.secret;
                    mUserId=session.getUserId()+"";
                    mUserName=session.getUserName();
                    // The constant 6 goes to NetHandler along with the Twitter user id; the ok
                    // flag and ext it returns are forwarded to the caller unchanged.
                    NetHandler.getInstance().loginThird(activity,6,mUserId,new NetHandler.OnLogin() {
                        @Override
                        public void onLogin(boolean ok, String ext) {
                            onLogin.onLogin(ok, ext);
                        }
                    });
                }
                @Override
                public void failure(TwitterException e) {
                    Log.d("JoySdk","Twitter登录失败，原因："+e.getMessage());
                    // Errors reach the caller as JSON with joyCode 4 and the exception message
                    // under data.
                    onLogin.onLogin(false, jsonFromResult(4, e.getMessage()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Covers errors thrown before the authorize flow starts, reported the same way as a
            // failed authorize.
            onLogin.onLogin(false, jsonFromResult(4, e.getMessage()));
        }
    }
    public void bind(final Activity activity,final OnBind onBind){
        try {
            getTwitterAuthClient().authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterSession session= Twitter.getSessionManager().getActiveSession();
                    TwitterAuthToken authToken=session.getAuthToken();
                    String token = authToken.token;
                    String secret = authToken.secret;
                    mUserId=session.getUserId()+"";
                    mUserName=session.getUserName();
                    // Same flow as login but ends in NetHandler.bind, so a successful authorize
                    // here also updates mUserId and mUserName.
                    NetHandler.getInstance().bind(activity,6, mUserId,new NetHandler.OnBind() {
                        @Override
                        public void onBind(boolean ok, String ext) {
                            onBind.onBind(ok, ext);
                        }
                    });
                }
                @Override
                public void failure(TwitterException e) {
                    JoyLog.log("Twitter登录失败，原因："+e.getMessage());
                    onBind.onBind(false, jsonFromResult(4, e.getMessage()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onBind.onBind(false, jsonFromResult(4, e.getMessage()));
        }
    }
    public void share(Activity activity,String imgUrl,String content,String gameUrl,OnShare onShare){
        try {
            mOnShare = onShare;
            // Any address starting with http, https included, takes the download path; anything
            // else is parsed as a Uri. A null imgUrl or an invalid gameUrl throws here and is
            // reported as a failed share.
            if (imgUrl.startsWith("http")) {
                loadImage(activity,imgUrl, content, gameUrl);
            }else {
                Uri localImageUri = Uri.parse(imgUrl);
                TweetComposer.Builder builder = new TweetComposer.Builder(activity)
                        .text(content)
                        .image(localImageUri)
                        .url(new URL(gameUrl));
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            JoyLog.log("Twitter分享失败，原因："+e.getMessage());
            mOnShare.onShare(false);
            mOnShare=null;
        }
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the activity result to the Twitter Auth Client.
        if(requestCode== getTwitterAuthClient().getRequestCode()){
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }
    private volatile TwitterAuthClient authClient;
    /**
     * Creates the client on first use, checking the volatile field again inside the lock so only
     * the first caller builds it; all calls share it, so onActivityResult reaches the client that
     * started authorize.
     */
    private TwitterAuthClient getTwitterAuthClient() {
        if (authClient == null) {
            synchronized (TwitterLoginButton.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }
    private void loadImage(final Activity activity,final String imgUrl,final String content,final String gameUrl) {
        // Downloading needs external storage because the image is written to the external cache;
        // the mounted and shared states both count.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                || Environment.getExternalStorageState().equals(
                Environment.MEDIA_SHARED)) {

            // Width and height of 0 tell Volley not to scale the bitmap down.
            ImageRequest request = new ImageRequest(imgUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            try {
                                // Every share writes to the same share.png, replacing the previous
                                // image.
                                File image = new File(activity.getExternalCacheDir(), "share.png");
                                FileOutputStream out = new FileOutputStream(image);
                                // PNG is lossless, so the quality value 100 has no effect.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.close();
                                new TweetComposer.Builder(activity)
                                        .text(content)
                                        .image(Uri.fromFile(image))
                                        .url(new URL(gameUrl))
                                        .show();
                            } catch (Exception e) {
                                mOnShare.onShare(false);
                                mOnShare=null;
                                e.printStackTrace();
                            }
                        }
                    }, 0, 0, ImageView.ScaleType.CENTER, null, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mOnShare.onShare(false);
                    mOnShare=null;
                }
            });
            // A new request queue is made for each share.
            RequestQueue queue = Volley.newRequestQueue(activity);

            queue.add(request);
        } else {
            try {
                Log.d("JoySdk",
                        "从网络下载要分享的图片成功，进行分享");
                // Without usable external storage the address itself is parsed as the image Uri
                // and handed to the composer.
                Uri localImageUri = Uri.parse(imgUrl);
                new TweetComposer.Builder(activity)
                        .text(content)
                        .image(localImageUri)
                        .url(new URL(gameUrl))
                        .show();
            } catch (Exception e) {
                mOnShare.onShare(false);
                mOnShare=null;
                e.printStackTrace();
            }
        }
    }
    final String jsonFromResult(int joyCode, String data) {
        // JSONObject.put with a null value removes the key, so a TwitterException without a
        // message gives {"joyCode":4}.
        JSONObject json = new JSONObject();
        try {
            json.put("joyCode", joyCode);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * msg carries NetHandler's ext string after an authorize, or the jsonFromResult output when
     * Twitter reports an error.
     */
    public interface OnLogin {
        void onLogin(boolean success, String msg);
    }
    public interface OnBind {
        void onBind(boolean success, String msg);
    }
    /**
     * Reports a share result; the shown failure paths call it with false.
     */
    public interface OnShare {
        void onShare(boolean success);
    }
}
