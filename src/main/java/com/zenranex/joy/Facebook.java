/*
 * Wraps the Facebook SDK for an Android game: login and account binding, photo, link, feed, Open
 * Graph and game-request sharing, app invites, and Graph friend queries. Login and bind share one
 * LoginManager callback, registered in init. mPendingAction tells that callback whether to log in
 * to the game server, bind through NetHandler, or retry a photo share that needed publish
 * permission. Listener fields and mSharePhotoContent carry the state of an outcome between the
 * call that starts it and the SDK callback that reports it. Friend queries record paging URLs in
 * nextStr and previousStr, which the next and previous page fetchers then follow. init must run
 * first, and the host activity must forward onActivityResult, or no login, share or invite result
 * is ever delivered.
 */
package com.zenranex.joy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.util.JoyLog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps one pending login action and one stored listener per outcome kind. A new
 * request of the same kind replaces the stored listener, so only the latest caller is told the
 * result.
 */
public class Facebook {
    public static final int PERMISSION_LOGIN = 0;
    public static final int PERMISSION_SHARE = 1;

    /**
     * Set by login, bind or a photo share that needs permission. Every login success, cancel or
     * error resets it to NONE.
     */
    Action mPendingAction = Action.NONE;
    private ShareDialog mShareDialog;
    /**
     * Holds a built photo share between sharePhoto and the permission login that may follow. It is
     * cleared only once the content has been handed to the dialog or to ShareApi.
     */
    private SharePhotoContent mSharePhotoContent;
    AccessToken mAccessToken; // fb 登陆的 accessToken
    String mUserId; // fb 用户 id
    /**
     * Created in init. The SDK's activity results reach the login, share, invite and game-request
     * callbacks only through its onActivityResult.
     */
    public CallbackManager mCallbackManager;
    private AppInviteDialog mAppInviteDialog;

    Activity mActivity;

    /**
     * Results from these listeners arrive asynchronously, after the SDK or NetHandler responds,
     * not during the call that stores them.
     */
    Facebook.OnLogin mLoginListener;
    Facebook.OnBind mBindListener;
    Facebook.OnShare mShareListener;
    Facebook.OnInvite mInviteListener;

    /**
     * When both this and the app-friends listener are set, onPage gives fetched pages only to this
     * one.
     */
    Facebook.OnGraphRequest mOnGraphRequest; // facebook 第三方好友信息回调
    Facebook.OnMyAppFriendsInfoRequest mOnMyAppFriendsInfoRequest; // facebook 我已经玩该游戏的好友信息回调

    /**
     * Paging URLs read by jsonStr from the latest friend page. Both are null when that page had no
     * data, and either one is null when the page has no such link.
     */
    public String nextStr;
    public String previousStr;

    /**
     * Shared by every share path. Each outcome reports once and then clears mShareListener, so a
     * later share result cannot reach an earlier caller.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            JoyLog.log("facebook分享成功, 结果:" + result);
            if (mShareListener != null) {
                mShareListener.onShare(true);
                mShareListener = null;
            }
        }

        @Override
        public void onCancel() {
            Log.d("JoySdk", "facebook取消分享");
            if (mShareListener != null) {
                mShareListener.onShare(false);
                mShareListener = null;
            }
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("JoySdk", "facebook分享失败，失败信息:" + error);
            if (mShareListener != null) {
                mShareListener.onShare(false);
                mShareListener = null;
            }
        }
    };

    /**
     * Null until a login or bind succeeds through this instance's callback. The SDK's cached token
     * is not read here.
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * activity is kept in mActivity and later used for server login, bind and permission requests,
     * so it should stay valid for as long as this object is used.
     */
    public void init(Activity activity, final OnInit init) {
        try {
            mActivity = activity;
            // The callback can run after init has returned. onInit(true) is sent before the app id
            // and client token are checked, so empty values are only logged and never turn the
            // result into false.
            FacebookSdk.sdkInitialize(activity.getApplicationContext(), new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    if (init != null) {
                        init.onInit(true);
                    }

                    Log.d("JoySdk", "facebook系统初始化成功，正在重新检查FacebookSdk中的参数...");
                    String applicationId = FacebookSdk.getApplicationId();
                    String clientToken = FacebookSdk.getClientToken();
                    String applicationName = FacebookSdk.getApplicationName();
                    if (TextUtils.isEmpty(clientToken) || TextUtils.isEmpty(applicationId)) {
                        Log.d("JoySdk", "facebook参数错误，请检查applicationId和clientToken是否为空");
                    }
                    JoyLog.log("facebook参数检查完成，applicationId：" + applicationId + ",appName：" + applicationName);
                }
            });
            // Created before the login callback is registered and before the dialogs are built.
            // Every later registerCallback call depends on this manager.
            mCallbackManager = CallbackManager.Factory.create();
            // One callback serves both login and bind. It chooses the follow-up from
            // mPendingAction, so the most recent login or bind call decides how a result is
            // handled.
            LoginManager.getInstance().registerCallback(mCallbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            JoyLog.log("facebook登录成功, facebook userid: " + AccessToken.getCurrentAccessToken().getUserId());
                            // The token is stored along with the user id, which getUserId returns
                            // and platLogin or bind sends to the server.
                            mAccessToken = AccessToken.getCurrentAccessToken();
                            mUserId = mAccessToken.getUserId();
                            // LOGIN goes on to the game-server login. mLoginListener is told only
                            // after that server call answers, not at this point.
                            if (mPendingAction == Action.LOGIN) {
                                platLogin(mUserId);

                            } else if (mPendingAction == Action.BIND) {
                                // Bind results are wrapped with joyCode 1 on success or 0 on
                                // failure. For example, a failed bind with info "{\"e\":5}" gives
                                // {"e":5,"joyCode":0}.
                                NetHandler.getInstance().bind(mActivity, 3, mUserId, new NetHandler.OnBind() {
                                    @Override
                                    public void onBind(boolean success, String info) {
                                        if (mBindListener != null) {
                                            mBindListener.onBind(success, jsonFromResult(success ? 1 : 0, info));
                                        }
                                    }
                                });

                            } else if (mPendingAction == Action.POST_PHOTO) {
                                // Retries the photo content that sharePhoto stored before it asked
                                // for publish_actions. mShareListener is still set from that
                                // earlier call.
                                sharePhotoImp();
                            }

                            // Resetting here keeps a later login result from being taken for this
                            // action. For example, after a BIND a photo-share permission login
                            // must not bind again.
                            if (mPendingAction != Action.NONE) {
                                mPendingAction = Action.NONE;
                            }
                        }

                        @Override
                        public void onCancel() {
                            Log.d("JoySdk", "facebook取消登录");
                            // Cancel and error report code 4 to the listener of the pending
                            // action, then drop that listener. A pending POST_PHOTO reports a failed
                            // share.
                            if (mPendingAction == Action.LOGIN) {
                                if (mLoginListener != null) {
                                    mLoginListener.onLogin(false, jsonFromResult(4, null));
                                }
                                mLoginListener = null;
                            } else if (mPendingAction == Action.BIND) {
                                if (mBindListener != null) {
                                    mBindListener.onBind(false, jsonFromResult(4, null));
                                }
                                mBindListener = null;
                            } else if (mPendingAction == Action.POST_PHOTO && mShareListener != null) {
                                mShareListener.onShare(false);
                            }

                            if (mPendingAction != Action.NONE) {
                                mPendingAction = Action.NONE;
                            }
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            // Login errors end the same way as a cancel: the pending action's
                            // listener gets code 4, now carrying the exception text.
                            // jsonFromResult places that text under "message" because it does not
                            // parse as JSON.
                            Log.d("JoySdk", "facebook登录失败, 错误代码：" + exception.getMessage());
                            Log.d("JoySdk", "请检查如下情况：");
                            Log.d("JoySdk", "1: APK的keyhash是否跟facebook后台一致");
                            Log.d("JoySdk", "2: 包名是否跟facebook后台一致");
                            Log.d("JoySdk", "3: facebook后台的display name是否设置了");
                            Log.d("JoySdk", "4: facebook后台的启动Activity全路径是否设置了");
                            Log.d("JoySdk", "5: 如果是测试环境，是否使用的facebook测试账号");
                            if (mPendingAction == Action.LOGIN) {
                                if (mLoginListener != null) {
                                    mLoginListener.onLogin(false, jsonFromResult(4, exception.toString()));
                                }
                                mLoginListener = null;
                            } else if (mPendingAction == Action.BIND) {
                                if (mBindListener != null) {
                                    mBindListener.onBind(false, jsonFromResult(4, exception.toString()));
                                }
                                mBindListener = null;
                            } else if (mPendingAction == Action.POST_PHOTO && mShareListener != null) {
                                mShareListener.onShare(false);
                            }

                            if (mPendingAction != Action.NONE) {
                                mPendingAction = Action.NONE;
                            }
                        }
                    });
            // The dialogs are bound to the activity given to init. Shares and invites always show
            // on that activity, whatever activity a later call passes.
            mShareDialog = new ShareDialog(mActivity);
            mAppInviteDialog = new AppInviteDialog(mActivity);
        } catch (Exception e) {
            // On any exception the dialogs or callback manager may be left unset, and later share,
            // invite or onActivityResult calls depend on them.
            e.printStackTrace();
            if (init != null) {
                Log.d("JoySdk", "facebook系统初始化失败，请查看是设备上是否有可用VPN");
                init.onInit(false);
            }
        }
    }

    /**
     * Sends the Facebook user id to the game server with third-party type 3. The answer is wrapped
     * with the ConstValue success or error code. The login listener is not cleared here, unlike on
     * cancel or error.
     */
    final void platLogin(String userId) {
        NetHandler.getInstance().loginThird(mActivity, 3, userId, new NetHandler.OnLogin() {
            @Override
            public void onLogin(boolean success, String info) {
                if (mLoginListener != null) {
                    mLoginListener.onLogin(success, jsonFromResult(success ? ConstValue.CODE_PLAT_LOGIN_SUCCESS : ConstValue.CODE_PLAT_LOGIN_ERROR, info));
                }
            }
        });
    }

    /**
     * The activity passed here only starts the login UI. The result is handled by the callback
     * registered in init and routed by mPendingAction.
     */
    public void login(Activity activity, Facebook.OnLogin listener) {
        Log.d("JoySdk", "facebook使用权限{public_profile, user_friends}进行登录...");
        mPendingAction = Action.LOGIN;
        mLoginListener = listener;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    public void bind(Activity activity, Facebook.OnBind listener) {
        Log.d("JoySdk", "facebook使用权限{public_profile, user_friends}进行登录...");
        // Uses the same permissions and LoginManager call as login. Only this flag makes a success
        // bind instead of log in, so a login call made before the result arrives turns this into a
        // login.
        mPendingAction = Action.BIND;
        mBindListener = listener;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    /**
     * Only clears the SDK session. mAccessToken, mUserId and mPendingAction keep their values.
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * 将 onActivityResult 转交给 CallbackManager
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult. Without it the SDK dialogs
        // never report, and the pending listeners are never called.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the activity stored by init. The exception is caught, so a missing init only prints a
     * stack trace here.
     */
    public void onResume() {
        try {
            AppEventsLogger.activateApp(mActivity, FacebookSdk.getApplicationId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * img url分享图片
     *
     * @param images    分享的多张图片 url地址,多张图片为 SharePhoto 生成的LIST
     * @param caption   图片的描述,多张图片为 SharePhoto 生成的LIST
     * @param tagIds    同时分享给好友的ID LIST集合
     * @param contentUrl 分享内容的链接地址
     * @param ref       用户分享时帖子的识别码，为允许在Open Graph中为用户记录了
     * @param listener  回调函数
     */
    public void shareImageUrlPhoto(List<String> images, List<String> caption, List<String> tagIds, Uri contentUrl, String ref,
                                   Facebook.OnShare listener) {


        // Image URLs are passed in the second list. The Bitmap list is null, so sharePhoto takes
        // its URL branch.
        sharePhoto(null, images, caption, tagIds, contentUrl, ref, listener);
    }

    /**
     * Bitmap分享图片到facebook平台
     *
     * @param images    分享的多张图片信息,多张图片为 SharePhoto 生成的LIST
     * @param caption   图片的描述,多张图片为 SharePhoto 生成的LIST
     * @param tagIds    同时分享给好友的ID LIST集合
     * @param contentUrl 分享内容的链接地址
     * @param ref       用户分享时帖子的识别码，为允许在Open Graph中为用户记录了
     * @param listener  回调函数
     */
    public void shareBitmapPhoto(List<Bitmap> images, List<String> caption, List<String> tagIds, Uri contentUrl, String ref,
                                 Facebook.OnShare listener) {
        // Bitmaps take priority in sharePhoto. With this entry the URL list is always null.
        sharePhoto(images, null, caption, tagIds, contentUrl, ref, listener);
    }

    /**
     * 通过图片的Bitmap或网址分享图片到facebook
     *
     * @param images    分享的多张图片信息,多张图片为 SharePhoto 生成的LIST
     * @param imageUrls 图片的 网络地址
     * @param caption   图片的描述,多张图片为 SharePhoto 生成的LIST
     * @param tagIds    同时分享给好友的ID LIST集合
     * @param contentUrl 分享内容的链接地址
     * @param ref       用户分享帖子时帖子的识别码，帖子允许在 Open Graph中为用户记录了
     * @param listener  回调函数
     */

    private void sharePhoto(List<Bitmap> images, List<String> imageUrls, List<String> caption, List<String> tagIds, Uri contentUrl, String ref,
                            Facebook.OnShare listener) {
        // && binds tighter than ||, so this proceeds when either image list is non-empty, or when
        // caption alone is non-empty. When captions are given, every image must have one at the
        // same index, because caption.get(i) is read for each image.
        if ((imageUrls != null && imageUrls.size() > 0) || (images != null && images.size() > 0) || caption != null
                && caption.size() != 0) {

            // The listener is stored before any share starts, so shareCallback or a later
            // permission login can report to it.
            mShareListener = listener;
            List<SharePhoto> photos = new ArrayList<SharePhoto>();
            // When both lists are non-empty only the Bitmaps are used. The two public entry points
            // never pass both.
            if (images != null && images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(images.get(i)).setCaption(caption == null ? null : caption.get(i))
                            .build();
                    photos.add(photo);
                }
            } else if (imageUrls != null && imageUrls.size() > 0) {
                for (int i = 0; i < imageUrls.size(); i++) {
                    SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.parse(imageUrls.get(i)))
                            .setCaption(caption == null ? null : caption.get(i)).build();
                    photos.add(photo);
                }
            }


            // 将图片请求分享的数据放入SharePhotoContent中
            SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
            // The builder copies the optional link, tagged people and ref only when each is
            // non-null. Otherwise the SDK defaults apply.
            builder.addPhotos(photos);
            if (contentUrl != null) {
                builder.setContentUrl(contentUrl);
            }
            if (tagIds != null) {
                builder.setPeopleIds(tagIds);
            }
            if (ref != null) {
                builder.setRef(ref);
            }

            mSharePhotoContent = builder.build();
            // When sharePhotoImp returns false the built content stays in mSharePhotoContent. The
            // login success callback then shares it once publish_actions has been requested.
            if (!sharePhotoImp()) {
                // 没有publish_actions权限，申请权限
                Log.d("JoySdk", "facebook缺少分享图片的权限(使用网页进行图片分享时必须在facebook后台申请权限)，启动权限申请...");
                // Setting POST_PHOTO replaces any login or bind still pending, whose listener then
                // gets no result.
                mPendingAction = Action.POST_PHOTO;
                LoginManager.getInstance().logInWithPublishPermissions(
                        mActivity, Arrays.asList("publish_actions"));
            }
        } else {
            // This rejection is reported at once, and mShareListener is left as it was.
            Log.d("JoySdk", "facebook分享图片失败，分享标题没有设置");
            listener.onShare(false);
        }

    }


    /**
     * Prefers the native share dialog. Without it, posting directly through ShareApi needs a token
     * holding publish_actions. It returns false only when neither path applies, and then the
     * content is kept for a retry.
     */
    public boolean sharePhotoImp() {
        boolean result = true;
        // Registering again on every call keeps shareCallback attached before either share path
        // can report.
        mShareDialog.registerCallback(mCallbackManager, shareCallback);
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            mShareDialog.show(mSharePhotoContent);
            // Clearing the content after it is handed over means a later permission login with
            // POST_PHOTO cannot post it a second time.
            mSharePhotoContent = null;

        } else if (hasPublishPermission()) {
            ShareApi.share(mSharePhotoContent, shareCallback);
            mSharePhotoContent = null;

        } else {
            result = false;
        }
        return result;
    }


    /**
     * 通过facebook分享链接
     *
     * @param url         分享链接
     * @param title       链接标题
     * @param description 链接说明内容
     * @param imgUrl      链接图片地址
     * @param peopleIds   同时分享的好友ID
     * @param listener    回调函数
     */
    public void shareLink(String url, String title, String description, String imgUrl, List<String> peopleIds,
                          Facebook.OnShare listener) {
        // All four text values are required; url and imgUrl are parsed as URIs. A missing one
        // reports false at once and stores no listener.
        if (url == null || title == null || description == null || imgUrl == null) {
            JoyLog.log("facebook分享链接失败，请检查url、title、contentDescription、imageUrl是否有没传值得");
            listener.onShare(false);
            return;
        }
        mShareListener = listener;

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(Uri.parse(url));
        builder.setContentTitle(title);
        builder.setImageUrl(Uri.parse(imgUrl));
        builder.setContentDescription(description);
        if (peopleIds != null) {
            builder.setPeopleIds(peopleIds);
        }

        ShareLinkContent content = builder.build();
        // When the dialog cannot show and the token lacks publish_actions, the share fails.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The result returns later through onActivityResult, so registering after show still
            // catches it.
            mShareDialog.show(content);
            mShareDialog.registerCallback(
                    mCallbackManager,
                    shareCallback);
        } else if (hasPublishPermission()) {
            ShareApi.share(content, shareCallback);
        } else {
            // mShareListener keeps this listener, but no share was started, so no further call
            // reaches it.
            listener.onShare(false);
        }

    }

    /**
     * 请求可标记的好友信息
     *
     * @param listener 回调函数
     */
    public void graphRequestNotParameter(final Facebook.OnGraphRequest listener) {
        // This listener also gets the pages that getNextLimitInfo and getPreviousLimitInfo fetch,
        // until getMyAppFriendsInfo clears it.
        mOnGraphRequest = listener;
        // Without a token the listener gets an empty string, and the paging URLs stay as they
        // were.
        if (AccessToken.getCurrentAccessToken() == null) {
            Log.d("JoySdk", "facebook获取好友信息失败，facebook账号没有登录");
            if (listener != null) {
                listener.onGraphRequest("");
            }
        } else {
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    AccessToken.getCurrentAccessToken(), "me/taggable_friends", new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            JoyLog.log("graphRequestNotParameter------response:" + response);
                            if (response != null) {
                                // The response's string form is what the listener receives. It is
                                // also passed to jsonStr, which updates nextStr and previousStr
                                // only when that text parses with data and paging.
                                listener.onGraphRequest(response.toString());
                                jsonStr(response.toString());
                            } else {
                                listener.onGraphRequest("");
                            }
                        }
                    });
            // Runs with the SDK's default fields and page size for this path.
            // graphRequestParameter sets both.
            request.executeAsync();
        }
    }

    /**
     * 带参数请求可标记的好友信息
     *
     * @param height   设置头像的高度
     * @param width    设置头像的宽度
     * @param limit    多少个好友信息
     * @param listener 回调函数
     */
    public void graphRequestParameter(String height, String width, String limit,
                                      final Facebook.OnGraphRequest listener) {

        // Clearing the app-friends listener makes the pages fetched later go only to this
        // listener.
        mOnGraphRequest = listener;
        this.mOnMyAppFriendsInfoRequest = null;
        // Height, width and a token are all required. Otherwise no request runs and the listener
        // is never called, though both listener fields have already been changed.
        if ((height != null && !"".equals(height))
                && (width != null && !"".equals(width))
                && (AccessToken.getCurrentAccessToken() != null)) {

            GraphRequest request = GraphRequest.newGraphPathRequest(
                    AccessToken.getCurrentAccessToken(), "me/taggable_friends", new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            JoyLog.log("first------response:" + response);
                            if (response != null) {
                                listener.onGraphRequest(response.toString());
                                jsonStr(response.toString());
                            } else {
                                listener.onGraphRequest("");
                            }
                        }
                    });
            // For example, height "100" and width "80" give fields
            // "id,name,picture.height(100).width(80)".
            String fields = TextUtils.join(",", new String[]{
                    "id",
                    "name",
                    "picture.height(" + height + ").width(" + width + ")"
            });

            Bundle parameters = request.getParameters();
            // A null limit leaves the page size to the Graph API default.
            if (limit != null) {
                parameters.putString("limit", limit);
            }

            parameters.putString("fields", fields);
            request.setParameters(parameters);


            // Sent as a batch holding this one request. Its callback is the same as in
            // graphRequestNotParameter.
            GraphRequest.executeBatchAsync(request);
        }
    }

    /**
     * 获取下一页面facebook好友信息
     *
     * @param context 上下文环境
     */
    public void getNextLimitInfo(Context context) {
        // With no next page recorded, nothing is requested and no listener is called.
        if (nextStr != null) {
            // A new Volley queue is created on every call, using the context given here rather
            // than the stored activity.
            RequestQueue queue = Volley.newRequestQueue(context);
            StringRequest request = new StringRequest(Request.Method.GET, nextStr, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    onPage(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error gives the listener an empty string. jsonStr then fails to
                    // parse it, so the paging URLs stay as they were.
                    onPage("");
                }
            });
            queue.add(request);
        }
    }

    /**
     * 获取上一页面facebook好友信息
     *
     * @param context 上下文环境
     */
    public void getPreviousLimitInfo(Context context) {
        // Mirrors getNextLimitInfo but follows previousStr. A null value means no request is made.
        if (previousStr != null) {
            RequestQueue queue = Volley.newRequestQueue(context);
            StringRequest request = new StringRequest(Request.Method.GET, previousStr, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    onPage(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onPage("");
                }
            });
            queue.add(request);
        }
    }

    /**
     * A fetched page goes to the taggable-friends listener when it is set, else to the app-friends
     * one; its paging URLs are recorded.
     */
    private void onPage(String response) {
        // Whichever friend query last ran decides where pages go, because each of them clears the
        // other listener field.
        if (mOnGraphRequest != null) {
            mOnGraphRequest.onGraphRequest(response);
        } else if (mOnMyAppFriendsInfoRequest != null) {
            mOnMyAppFriendsInfoRequest.onMyAppFriendsInfoRequest(response);
        }
        // Each fetched page updates the paging URLs, so repeated next calls step through the list
        // one page at a time.
        jsonStr(response);
    }

    /**
     * 从好友信息的json数据中解析分页地址
     *
     * @param json 好友信息的json数据
     */
    public void jsonStr(String json) {
        // Expects an object with a "data" array and a "paging" object, as Graph friend lists
        // return. If data or paging is absent, the JSONException is caught and nextStr and
        // previousStr keep their earlier values.
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonArr = jsonObj.getJSONArray("data");
            String paging = jsonObj.getString("paging");

            JSONObject pagingJson = new JSONObject(paging);
            // A page with an empty data array clears both URLs. This stops next and previous
            // fetches even when paging still holds links.
            if (jsonArr != null && jsonArr.length() > 0) {
                // When a key is absent, optString with a null fallback gives null. For example,
                // the first page usually has next but no previous, so only next is followed.
                nextStr = pagingJson.optString("next", null);
                previousStr = pagingJson.optString("previous", null);
            } else {
                nextStr = null;
                previousStr = null;
            }
            Log.d("TAG", "nextStr------response:" + nextStr);
            Log.d("TAG", "previous------response:" + previousStr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 请求我自己的信息
     *
     * @param listener 回调函数
     */

    public void getMyInfo(final Facebook.OnMyInfoRequest listener) {
        // Unlike the friend queries, this never changes the stored listeners or the paging URLs.
        if (AccessToken.getCurrentAccessToken() == null) {
            Log.d("JoySdk", "facebook获取自己的信息失败，facebook没有登录");
            if (listener != null) {
                listener.onMyInfoRequest("");
            }
        } else {
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            JoyLog.log("getMyInfo------response:" + response);
                            if (response != null) {
                                listener.onMyInfoRequest(response.toString());
                            } else {
                                listener.onMyInfoRequest("");
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // Requests a fixed field list, including friends. A field the token's permissions do
            // not cover may be left out of the reply.
            parameters.putString("fields", "id,name,picture,email,first_name,last_name,middle_name,name_format,third_party_id,gender,location,friends");
            request.setParameters(parameters);
            request.executeAsync();
        }

    }

    /**
     * 请求我自己已经玩游戏的好友信息
     *
     * @param limit    请求好友信息的数量
     * @param listener 回调函数
     */
    public void getMyAppFriendsInfo(String limit, Facebook.OnMyAppFriendsInfoRequest listener) {

        // Stores this listener and clears the taggable-friends listener, so pages fetched later
        // through getNextLimitInfo go here.
        mOnMyAppFriendsInfoRequest = listener;
        mOnGraphRequest = null;
        if (AccessToken.getCurrentAccessToken() == null) {
            Log.d("JoySdk", "facebook获取好友信息失败，facebook没有登录");
            if (mOnMyAppFriendsInfoRequest != null) {
                mOnMyAppFriendsInfoRequest.onMyAppFriendsInfoRequest("");
            }
        } else {
            // The completion callback reads the listener field rather than the argument. If
            // getMyAppFriendsInfo is called again before this reply arrives, the newer listener
            // receives it.
            GraphRequest request = GraphRequest.newMyFriendsRequest(
                    AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray object, GraphResponse response) {
                            JoyLog.log("getAppFriendsInfo------response:" + response);
                            if (response != null) {
                                // The reply's JSON object holds the data and paging keys, so
                                // jsonStr can read the paging URLs from it. When the reply carries
                                // no JSON object, the listener gets an empty string.
                                JSONObject joyObj = response.getJSONObject();
                                if (joyObj != null) {
                                    mOnMyAppFriendsInfoRequest.onMyAppFriendsInfoRequest(joyObj.toString());
                                    jsonStr(joyObj.toString());
                                } else {
                                    mOnMyAppFriendsInfoRequest.onMyAppFriendsInfoRequest("");
                                }
                            } else {
                                mOnMyAppFriendsInfoRequest.onMyAppFriendsInfoRequest("");
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // A null limit leaves the page size to the Graph API default.
            parameters.putString("fields", "id,name,picture,email,first_name,last_name,middle_name,name_format,third_party_id,gender");
            if (limit != null) {
                parameters.putString("limit", limit);
            }

            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * 邀请facebook好友
     *
     * @param url      已经在aplicatiton里注册的链接地址
     * @param imageUrl 分享图片在链接上的地址
     * @param listener 回调函数
     */
    public void inviteFriends(String url, String imageUrl, Facebook.OnInvite listener) {
        // Replaces any invite listener still waiting. Only the latest caller is told the outcome.
        mInviteListener = listener;

        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(url)
                .setPreviewImageUrl(imageUrl)
                .build();
        // Uses the dialog built in init, so init must have succeeded. The callback is registered
        // after show, and the result still arrives later through onActivityResult.
        mAppInviteDialog.show(content);
        mAppInviteDialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                JoyLog.log("facebook邀请好友成功, 结果：" + result);
                if (mInviteListener != null) {
                    mInviteListener.onInvite(true);
                    // Each outcome clears the listener after reporting, so a repeated callback
                    // cannot report twice.
                    mInviteListener = null;
                }
            }

            @Override
            public void onError(FacebookException e) {
                Log.d("JoySdk", "facebook邀请好友失败, 错误信息：" + e.getMessage());
                if (mInviteListener != null) {
                    mInviteListener.onInvite(false);
                    mInviteListener = null;
                }
            }

            @Override
            public void onCancel() {
                Log.d("JoySdk", "facebook取消好友邀请");
                if (mInviteListener != null) {
                    mInviteListener.onInvite(false);
                    mInviteListener = null;
                }
            }
        });
    }

    /**
     * False when there is no current token. Only the exact permission name publish_actions counts.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }


    /**
     * 向好友发送game请求
     *
     * @param activity        显示游戏请求dialog的App
     * @param title           对话框的标题
     * @param message         文案内容
     * @param to              好友id
     * @param objectId        操作对象
     * @param listener        游戏请求回调函数
     */
    public void shareGame(Activity activity, String title, String message, String to,
                          String objectId, final Facebook.OnShareGame listener) {
        // A new dialog is made on each call with the activity passed here. Its callback is
        // registered on the shared manager before show.
        GameRequestDialog dialog = new GameRequestDialog(activity);

        GameRequestContent content = null;
        // A recipient alone makes a plain request to that id. For example, to "123" with objectId
        // null gives message, title and recipient.
        if (to != null && objectId == null) {
            content = new GameRequestContent.Builder()
                    .setMessage(message)
                    .setTitle(title)
                    .setTo(to)
                    .build();
        } else if (to == null && objectId != null) {
            // An object id alone makes a SEND request carrying that object. No recipient is set,
            // so the user chooses one in the dialog.
            content = new GameRequestContent.Builder()
                    .setMessage(message)
                    .setActionType(GameRequestContent.ActionType.SEND) // 发送数据
                    .setObjectId(objectId) // 分享物品的ID
                    .setTitle(title)
                    .build();
        } else {
            // When both or neither of to and objectId are given, both are dropped and only the
            // message and title are sent.
            content = new GameRequestContent.Builder()
                    .setMessage(message)//显示内容
                    .setTitle(title)//制定名称
                    .build();

        }

        // This listener is used directly, not stored in a field, so overlapping game requests each
        // report to their own caller.
        dialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {

            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                listener.onShareGame(true);

            }

            @Override
            public void onError(FacebookException error) {
                listener.onShareGame(false);

            }

            @Override
            public void onCancel() {
                listener.onShareGame(false);
            }
        });

        dialog.show(content);
    }


    /**
     * 分享游戏给FACEBOOK首页
     *
     * @param actionType  Open Graph 的动作类型
     * @param objectId    动作中对象的属性名
     * @param description 预览属性名
     * @param pending     未使用
     */
    public void shareGameToFacebookHomepage(String actionType, String objectId,
                                            String description, ArrayList<String> pending) {
        // This method stores no listener, so shareCallback reports only to a listener left in
        // mShareListener by an earlier share, if there is one.
        mShareDialog.registerCallback(mCallbackManager, shareCallback);

        // The object's type, title, description and ISBN are fixed in code. Only the action type,
        // the property name and the preview name come from the caller.
        ShareOpenGraphObject book = new ShareOpenGraphObject.Builder()
                .putString("og:type", "books.book")
                .putString("og:title", "A Game of Thrones")
                .putString("og:description", "In the frozen wastes to the north of Winterfell, sinister and supernatural forces are mustering.")
                .putString("books:isbn", "0-553-57340-3")
                .build();

        // objectId is the name of the action property that holds the book object.
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType(actionType)
                .putObject(objectId, book)
                .build();
        // description is used as the preview property name. The preview therefore shows the action
        // property with that name.
        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName(description)
                .setAction(action)
                .build();

        mShareDialog.show(content);
    }


    /**
     * 分享给好友，可以选择对方显示名字，配文等
     *
     * @param link            分享链接
     * @param linkName        链接名称
     * @param linkCaption     链接配文
     * @param linkDescription 链接说明
     * @param picture         图片地址
     * @param peopleIds       同时分享的好友ID
     * @param toId            接收方ID
     * @param listener        回调函数
     */
    public void shareFeed(String link, String linkName, String linkCaption, String linkDescription, String picture,
                          List<String> peopleIds, String toId, Facebook.OnShare listener) {
        // Stored before the dialog opens, so shareCallback can report the feed result to this
        // caller.
        mShareListener = listener;
        ShareFeedContent.Builder builder = new ShareFeedContent.Builder();

        // Every link field is copied as given. The builder receives nulls when the caller passes
        // none, since none of them are checked.
        builder.setToId(toId);
        builder.setLink(link);
        builder.setLinkName(linkName);
        builder.setLinkCaption(linkCaption);
        builder.setLinkDescription(linkDescription);
        builder.setPicture(picture);
        if (peopleIds != null) {
            builder.setPeopleIds(peopleIds);
        }

        if (toId != null) {
            builder.setToId(toId);
        }

        ShareFeedContent content = builder.build();
        // The caller's listener was stored in mShareListener above.
        mShareDialog.registerCallback(mCallbackManager, shareCallback);
        // Shown through the shared dialog from init. Unlike link and photo shares, there is no
        // fallback to ShareApi.
        mShareDialog.show(content);

    }

    /**
     * 获取可邀请的好友信息
     *
     * @param limit    请求好友信息的数量
     * @param listener 回调函数
     */
    public void getInvitFriends(String limit, final Facebook.OnGraphRequest listener) {
        // The current token is passed even when it is null, because there is no login check here.
        // The stored listeners and the paging URLs are not changed.
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(), "me/invitable_friends", new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JoyLog.log("inviteFriends------response:" + response);
                        if (response != null) {
                            listener.onGraphRequest(response.toString());
                        } else {
                            listener.onGraphRequest("");
                        }
                    }
                });
        // A null limit sends an empty parameter set, leaving the page size to the Graph API
        // default.
        Bundle parameters = new Bundle();
        if (limit != null) {
            parameters.putString("limit", limit);
        }

        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Adds "joyCode" to the JSON object in json, or to a new empty object when json is null or
     * empty. For example, (1, "{\"a\":2}") gives {"a":2,"joyCode":1} and (4, null) gives
     * {"joyCode":4}. Text that does not parse as a JSON object, such as an exception string, gives
     * {"joyCode":4,"message":text}.
     */
    final String jsonFromResult(int joyCode, String json) {
        String result = null;
        try {
            // The JSONObject constructor throws for text that is not a JSON object, such as an
            // array, so that text lands in the catch branch.
            if (json != null && !"".equals(json)) {
                JSONObject obj = new JSONObject(json);
                obj.put("joyCode", joyCode);
                result = obj.toString();
            } else {
                JSONObject obj = new JSONObject();
                obj.put("joyCode", joyCode);
                result = obj.toString();
            }
        } catch (JSONException e) {
            // Built again from an empty object, so a bad input never leaves joyCode missing. put
            // with a valid key does not throw here.
            JSONObject obj = new JSONObject();
            try {
                obj.put("joyCode", joyCode);
                obj.put("message", json);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            result = obj.toString();
        }
        return result;
    }

    /**
     * Records which flow started the current Facebook login, so the shared login callback knows
     * whether to log in to the server, bind, or retry a photo share.
     */
    enum Action {
        NONE, LOGIN, BIND, POST_PHOTO
    }

    /**
     * Receives true from the SDK's init callback, or false when init throws.
     */
    public interface OnInit {
        void onInit(boolean success);
    }

    /**
     * msg is always JSON text from jsonFromResult with a joyCode key: 4 for a cancel or error, or
     * the ConstValue code once the server answers.
     */
    public interface OnLogin {
        void onLogin(boolean success, String msg);
    }

    /**
     * msg is JSON with joyCode 1 or 0 from the server bind, or 4 when the Facebook login is
     * cancelled or fails.
     */
    public interface OnBind {
        void onBind(boolean success, String msg);
    }

    /**
     * success is true only for a share the SDK reports as successful. Cancels, errors and rejected
     * input all give false.
     */
    public interface OnShare {
        void onShare(boolean success);
    }

    public interface OnInvite {
        void onInvite(boolean success);
    }

    public interface OnShareGame {
        void onShareGame(boolean success);
    }

    /**
     * response is the Graph response text, or an empty string when there is no token, no response,
     * or a page fetch failed.
     */
    public interface OnGraphRequest {
        void onGraphRequest(String response);
    }

    public interface OnMyInfoRequest {
        void onMyInfoRequest(String response);
    }

    /**
     * response is the reply's JSON object as text, or an empty string when there is no token or no
     * JSON object.
     */
    public interface OnMyAppFriendsInfoRequest {
        void onMyAppFriendsInfoRequest(String response);
    }
}
