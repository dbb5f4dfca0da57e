/*
 * Stand-in for the Facebook SDK 4.x Graph API request. The Graph API can't be had here: a request
 * goes over HTTP to GRAPH_URL + its path, with its parameters and access token in the query, or
 * for a POST in a form body (the host never resolves; a run points the JVM's http.proxyHost at a
 * stub Graph server). It completes on the main thread with the answer's JSON, or an error response.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    /**
     * Requests go over plain HTTP here; the SDK sends them over HTTPS.
     */
    private static final String GRAPH_URL = "http://graph.facebook.example/";

    private final AccessToken token;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();
    private boolean post;

    GraphRequest(AccessToken token, String graphPath, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
        return new GraphRequest(token, graphPath, callback);
    }

    /** A POST to graphPath of graphObject's fields. */
    public static GraphRequest newPostRequest(AccessToken token, String graphPath, JSONObject graphObject, Callback callback) {
        GraphRequest request = new GraphRequest(token, graphPath, callback);
        request.post = true;
        for (Iterator<String> keys = graphObject.keys(); keys.hasNext(); ) {
            String key = keys.next();
            request.parameters.putString(key, graphObject.optString(key));
        }
        return request;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, final GraphJSONArrayCallback callback) {
        return new GraphRequest(token, "me/friends", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject body = response.getJSONObject();
                callback.onCompleted(body == null ? null : body.optJSONArray("data"), response);
            }
        });
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        // Each request gets its own thread here, while the SDK runs requests through an AsyncTask;
        // either way the callback runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = execute();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    private GraphResponse execute() {
        try {
            Uri.Builder url = Uri.parse(GRAPH_URL + graphPath).buildUpon();
            for (String key : parameters.keySet()) {
                url.appendQueryParameter(key, parameters.getString(key));
            }
            if (token != null) {
                url.appendQueryParameter("access_token", token.getToken());
            }
            Uri query = url.build();
            HttpURLConnection connection = (HttpURLConnection) new URL(post ? GRAPH_URL + graphPath : query.toString()).openConnection();
            if (post) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(query.getEncodedQuery().getBytes("UTF-8"));
                out.close();
            }
            boolean ok = connection.getResponseCode() < 400;
            Scanner in = new Scanner(ok ? connection.getInputStream() : connection.getErrorStream(), "UTF-8");
            JSONObject body = new JSONObject(in.useDelimiter("\\A").next());
            in.close();
            return ok ? new GraphResponse(body, null)
                    : GraphResponse.error(graphPath, body.getJSONObject("error").getString("message"));
        } catch (Exception e) {
            return GraphResponse.error(graphPath, e.toString());
        }
    }

    /**
     * Sends each request on its own, with no set order among their callbacks; the SDK sends them
     * together as one batch HTTP request.
     */
    public static void executeBatchAsync(GraphRequest... requests) {
        for (GraphRequest request : requests) {
            request.executeAsync();
        }
    }
}
