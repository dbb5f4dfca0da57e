/*
 * Stand-in for the support server's API (the manifest's root http://support.example/support/),
 * on StubHttpServer, with its state in memory: the config it hands out, each profile's
 * conversations, meta by issue, review requests, and the events and requests it received.
 * Every call needs a profile_id (400 without).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportApi {
    /** Larger custom meta (as JSON text) is refused with 413. */
    public static final int MAX_CUSTOM_META = 1000;
    public JSONObject config = new JSONObject();
    public final Map<String, JSONArray> conversations = new HashMap<>();
    public final Map<String, JSONObject> meta = new HashMap<>();
    public final Map<String, JSONObject> reviewRequests = new HashMap<>();
    public final JSONArray events = new JSONArray();
    /** "<status> <path> <profile_id>[ <type>]" of each call. */
    public final List<String> calls = new ArrayList<>();

    public static SupportApi register(StubHttpServer server) {
        SupportApi api = new SupportApi();
        server.register("/support/", api::handle);
        return api;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = StubHttpServer.params(exchange);
        String path = exchange.getRequestURI().getPath().substring("/support/".length());
        String profile = p.get("profile_id");
        if (profile == null || profile.isEmpty()) {
            StubHttpServer.respond(exchange, 400, "{\"error\":\"profile_id\"}");
            return;
        }
        int status = 200;
        Object answer = new JSONObject();
        try {
            switch (path) {
                case "config":
                    answer = config;
                    break;
                case "conversations":
                    answer = conversations.getOrDefault(profile, new JSONArray());
                    break;
                case "meta":
                    JSONObject m = new JSONObject(p.get("meta"));
                    JSONObject custom = m.optJSONObject("custom_meta");
                    if (custom != null && custom.toString().length() > MAX_CUSTOM_META) {
                        status = 413;
                    } else {
                        meta.put(p.get("issue_id"), m);
                    }
                    break;
                case "messages/status":
                    status = 404;
                    JSONArray list = conversations.getOrDefault(profile, new JSONArray());
                    for (int i = 0; i < list.length(); i++) {
                        JSONArray messages = list.getJSONObject(i).getJSONArray("messages");
                        for (int j = 0; j < messages.length(); j++) {
                            if (messages.getJSONObject(j).getString("id").equals(p.get("message_id"))) {
                                messages.getJSONObject(j).put("seen", true);
                                status = 200;
                            }
                        }
                    }
                    break;
                case "rfr/accept":
                    JSONObject request = reviewRequests.get(p.get("id"));
                    if (request == null) {
                        status = 404;
                    } else {
                        answer = request.put("accepted", true);
                    }
                    break;
                case "events":
                    JSONArray received = new JSONArray(p.get("events"));
                    for (int i = 0; i < received.length(); i++) {
                        events.put(received.get(i));
                    }
                    break;
                case "requests":
                    break;
                default:
                    status = 404;
            }
        } catch (JSONException | NullPointerException e) {
            status = 400;
        }
        calls.add(status + " " + path + " " + profile + (p.containsKey("type") ? " " + p.get("type") : ""));
        StubHttpServer.respond(exchange, status, status == 200 ? answer.toString() : "{}");
    }
}
