package com.helpshift.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.helpshift.support.conversation.AgentNameUtil;
import com.helpshift.support.model.ReviewRequest;
import com.helpshift.support.storage.ConversationDataStore;
import com.helpshift.support.storage.ReviewRequestStore;
import com.helpshift.util.HSFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The support module's core: session storage, the stored conversations, the requests to the
 * support server (root URL: the manifest's meta-data "com.helpshift.support.rootUrl"), the review
 * counter and the sync state.
 * <p>
 * A request's result reaches its handler as a HashMap with the HTTP "status" (-1 when the server
 * can't be reached) and the parsed JSON "response". A failure goes to the failure handler, or,
 * where a call has none, to the success handler with a null obj.
 */
final class SupportCore {
    /** A conversations fetch is running. */
    static volatile boolean isSyncing;
    /** Pending status reports are being sent. */
    private static volatile boolean isSending;
    private static boolean polling;
    static final long POLL_INTERVAL = 60000L;

    final Context context;
    final SessionStorage storage;
    final ConversationDataStore dataStore;
    final MetaUpdater metaUpdater = new MetaUpdater(this);
    private final String rootUrl;

    SupportCore(Context context) {
        this.context = context.getApplicationContext();
        storage = new SessionStorage(this.context);
        dataStore = new ConversationDataStore(this.context);
        String url = null;
        try {
            Bundle meta = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            url = meta == null ? null : meta.getString("com.helpshift.support.rootUrl");
        } catch (PackageManager.NameNotFoundException e) {
            HSLogger.log("HelpShiftDebug", "root url", e);
        }
        rootUrl = url;
    }

    String getRootUrl() {
        return rootUrl;
    }

    String getProfileId() {
        return storage.getProfileId();
    }

    /** Starts a session: makes the profile id once, stamps the session and counts it for review. */
    void initialize() {
        if (TextUtils.isEmpty(getProfileId())) {
            storage.setProfileId(UUID.randomUUID().toString());
        }
        storage.setLastUpdatedTime(HSFormat.timestampFormat.format(System.currentTimeMillis() / 1000.0));
        storage.setReviewCounter(storage.getReviewCounter() + 1);
    }

    /** Review is due once the config's "pr" is on ("s") and "i" sessions have been counted. */
    boolean shouldShowReview() {
        JSONObject pr = storage.getConfig().optJSONObject("pr");
        return pr != null && pr.optBoolean("s") && !storage.isReviewDisabled()
                && pr.optInt("i") > 0 && storage.getReviewCounter() >= pr.optInt("i");
    }

    void resetCounter() {
        storage.setReviewCounter(0);
    }

    void disableReview() {
        storage.disableReview();
    }

    void loadConfig(Handler success, Handler failure) throws JSONException {
        request("GET", "config", params(getProfileId()), new ConfigResponseHandler(this, success), failure);
    }

    /** Sends the logged events, if any. */
    void checkSession() {
        if (EventLog.getEvents().length() > 0) {
            Map<String, String> params = params(getProfileId());
            params.put("events", EventLog.drainEvents().toString());
            request("POST", "events", params, null, null);
        }
    }

    void startRequest(String type) {
        Map<String, String> params = params(getProfileId());
        params.put("type", type);
        request("POST", "requests", params, null, null);
    }

    /** Syncs the conversations every POLL_INTERVAL while the app is in the foreground. */
    void startPolling() {
        if (polling) {
            return;
        }
        polling = true;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                polling = LifecycleTracker.isInForeground();
                if (polling) {
                    getConversations(new Handler(), null);
                    handler.postDelayed(this, POLL_INTERVAL);
                }
            }
        });
    }

    /** Replaces the stored conversations with the server's; reply gets a SyncStatus. */
    void getConversations(Handler reply, ConversationCallback callback) {
        if (isSyncing) {
            return;
        }
        isSyncing = true;
        request("GET", "conversations", params(getProfileId()), new ConversationsResponseHandler(this, reply, callback), new ForwardResultHandler(this, reply));
    }

    static void finishSync() {
        isSyncing = false;
    }

    /** Sends the pending message status reports, on the calling thread; endSync ends it. */
    static void syncConversations(SupportCore core) {
        if (isSending) {
            return;
        }
        isSending = true;
        JSONObject statuses = core.storage.getMessageStatuses();
        for (Iterator<String> ids = statuses.keys(); ids.hasNext(); ) {
            String id = ids.next();
            if (statuses.optInt(id) == MessageStatus.PENDING
                    && (Integer) core.call("POST", "messages/status", core.statusParams(id)).get("status") / 100 == 2) {
                core.updateStatus(id, MessageStatus.SENT);
            }
        }
    }

    static void endSync() {
        isSending = false;
    }

    void updateStatus(String messageId, int status) {
        storage.setMessageStatus(messageId, status);
    }

    private Map<String, String> statusParams(String messageId) {
        Map<String, String> params = params(getProfileId());
        params.put("message_id", messageId);
        return params;
    }

    /** Reports that the message was seen; until the server has it, HSRetryService resends it. */
    void reportMessageStatus(String messageId, Handler requestHandler, Handler callback) {
        updateStatus(messageId, MessageStatus.PENDING);
        request("POST", "messages/status", statusParams(messageId), new ReportStatusHandler(this, messageId, requestHandler, callback), null);
    }

    /** Sends meta (with name and email) for the issue; on 413 again without "custom_meta". */
    void updateMeta(String issueId, String name, String email, JSONObject meta, Handler reply, Handler failure) throws JSONException {
        String profileId = getProfileId();
        meta.put("name", name).put("email", email);
        Handler success = new MetaUpdateHandler(this, profileId, issueId, name, email,
                (int) (System.currentTimeMillis() / 1000L), meta.toString(), reply);
        metaUpdater.update(success, new RetryOnTooLargeHandler(this, meta, success, failure, profileId, issueId),
                profileId, issueId, meta.toString());
    }

    /** Accepts the review request; its notification shows when the server confirms it. */
    void acceptReviewRequest(final String rfrId) {
        final Handler accepted = new RfrAcceptedHandler(this, rfrId);
        Map<String, String> params = params(getProfileId());
        params.put("id", rfrId);
        request("POST", "rfr/accept", params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj != null) {
                    ReviewRequestStore.put(rfrId, new ReviewRequest((JSONObject) ((HashMap) msg.obj).get("response")));
                    accepted.sendEmptyMessage(0);
                }
            }
        }, null);
    }

    Map<String, String> params(String profileId) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (profileId != null) {
            params.put("profile_id", profileId);
        }
        return params;
    }

    /** Sends the request on a new thread; see the class comment for the result. */
    void request(final String method, final String path, final Map<String, String> params,
                 final Handler success, final Handler failure) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> result = call(method, path, params);
                boolean ok = (Integer) result.get("status") / 100 == 2;
                Handler target = ok || failure == null ? success : failure;
                if (target != null) {
                    Message message = target.obtainMessage();
                    message.obj = ok || target == failure ? result : null;
                    target.sendMessage(message);
                }
            }
        }).start();
    }

    HashMap<String, Object> call(String method, String path, Map<String, String> params) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("status", -1);
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            boolean get = "GET".equals(method);
            HttpURLConnection connection = (HttpURLConnection) new URL(rootUrl + path + (get ? "?" + query : "")).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (!get) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            result.put("status", status);
            if (status / 100 == 2) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                result.put("response", new JSONTokener(body.toString("UTF-8")).nextValue());
            }
        } catch (IOException | JSONException e) {
            HSLogger.log("HelpShiftDebug", method + " " + path, e);
        }
        return result;
    }

    /** The reply to a review request was sent: the review prompt is not shown again. */
    void markReviewed() {
        disableReview();
    }

    /**
     * Fetches the issues with their messages and stores them; success gets the newly synced
     * messages (a JSONArray) on the calling thread's looper, failure the result map.
     */
    void fetchIssues(final Handler success, Handler failure, String chatLaunchSource) throws JSONException {
        Map<String, String> params = params(getProfileId());
        params.put("chat_launch_source", chatLaunchSource);
        request("GET", "issues/", params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONArray issues = (JSONArray) ((HashMap) msg.obj).get("response");
                AgentNameUtil.update(issues);
                Message synced = success.obtainMessage();
                try {
                    synced.obj = storage.storeIssues(issues, rootUrl);
                } catch (JSONException e) {
                    HSLogger.log("HelpShiftDebug", "store issues", e);
                    synced.obj = new JSONArray();
                }
                success.sendMessage(synced);
            }
        }, failure);
    }

    /** Adds a message (type "txt", or a reply to the message that refers names) to the issue. */
    void addMessage(Handler success, Handler failure, String issueId, String body, String type, String refers) {
        Map<String, String> params = params(getProfileId());
        params.put("body", body);
        params.put("type", type);
        params.put("refers", refers);
        request("POST", "issues/" + issueId + "/messages/", params, success, failure);
    }
}
