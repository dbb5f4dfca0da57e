/*
 * Stand-in for the support server (the manifest's root http://support.example/support/), on
 * StubHttpServer, with its state in memory: the config it hands out, the issues with their
 * messages (the profile's conversations), meta by issue, and the events and requests it received.
 * GET  issues/ and conversations: the issues with all their messages
 * POST issues/<id>/messages/  body, type, refers: the stored message (404 unknown issue, 409
 *      resolved issue); meta (413 for too large custom meta); messages/status (marks the message
 *      seen, 404 unknown); rfr/accept (the agent's review request, accepted, 404 unknown)
 * The agent's side is the methods agentMessage and resolve.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportApi {
    /** Larger custom meta (as JSON text) is refused with 413. */
    public static final int MAX_CUSTOM_META = 1000;
    /** Seconds that the note of an accepted review request shows. */
    public static final int RFR_DISPLAY_DURATION = 5;
    public JSONObject config = new JSONObject();
    private final Map<String, JSONObject> issues = new LinkedHashMap<>();
    private int nextId = 1;
    public int fetches;
    public final Map<String, JSONObject> meta = new HashMap<>();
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
        int status = 200;
        Object answer = new JSONObject();
        try {
            switch (path) {
                case "config":
                    answer = config;
                    break;
                case "issues/":
                    fetches++;
                case "conversations":
                    answer = new JSONArray(issues.values());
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
                    JSONObject seen = message(p.get("message_id"));
                    if (seen == null) {
                        status = 404;
                    } else {
                        seen.put("seen", true);
                    }
                    break;
                case "rfr/accept":
                    JSONObject request = message(p.get("id"));
                    if (request == null) {
                        status = 404;
                    } else {
                        answer = request.put("accepted", true).put("display_duration", RFR_DISPLAY_DURATION);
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
                    String[] parts = path.split("/");
                    JSONObject issue = parts.length == 3 && path.startsWith("issues/") && "messages".equals(parts[2]) ? issues.get(parts[1]) : null;
                    status = issue == null ? 404 : "resolved".equals(issue.getString("status")) ? 409 : 200;
                    if (status == 200) {
                        answer = add(issue, "mobile", "", p.get("body"), p.get("type"), p.get("refers"));
                    }
            }
        } catch (JSONException | NullPointerException e) {
            status = 400;
        }
        calls.add(status + " " + path + " " + p.get("profile_id") + (p.containsKey("type") ? " " + p.get("type") : ""));
        StubHttpServer.respond(exchange, status, status == 200 ? answer.toString() : "{}");
    }

    private JSONObject message(String id) throws JSONException {
        for (JSONObject issue : issues.values()) {
            JSONArray messages = issue.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                if (messages.getJSONObject(i).getString("id").equals(id)) {
                    return messages.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private JSONObject add(JSONObject issue, String origin, String author, String body, String type, String refers) throws JSONException {
        JSONObject message = new JSONObject().put("id", "m" + nextId++).put("issue_id", issue.getString("id"))
                .put("origin", origin).put("author", new JSONObject().put("name", author)).put("body", body)
                .put("type", type == null ? "txt" : type).put("refers", refers == null ? "" : refers)
                .put("created_at", LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        issue.getJSONArray("messages").put(message);
        return message;
    }

    /** An agent writes to the issue (opening it if new); returns the message's id. */
    public synchronized String agentMessage(String issueId, String author, String body, String type) throws JSONException {
        JSONObject issue = issues.get(issueId);
        if (issue == null) {
            issue = new JSONObject().put("id", issueId).put("status", "open").put("messages", new JSONArray());
            issues.put(issueId, issue);
        }
        return add(issue, "admin", author, body, type, "").getString("id");
    }

    public synchronized void resolve(String issueId) throws JSONException {
        issues.get(issueId).put("status", "resolved");
    }

    public synchronized JSONArray messages(String issueId) {
        return issues.get(issueId).optJSONArray("messages");
    }
}
