/*
 * Stand-in for the conversation part of the support server (issues and their messages, a
 * message added, replies to an agent's questions), which can't be had here. State in memory.
 * GET  .../issues/              the issues with all their messages
 * POST .../issues/<id>/messages/  body, type, refers: the stored message (404 unknown issue,
 *                                 409 resolved issue)
 * The agent's side is the methods agentMessage and resolve.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class SupportConversationApi {
    public static final String PATH = "/support/issues/";
    private final Map<String, JSONObject> issues = new LinkedHashMap<>();
    private int nextId = 1;
    public int fetches;

    public static SupportConversationApi register(StubHttpServer server) {
        SupportConversationApi api = new SupportConversationApi();
        server.register(PATH, api::handle);
        return api;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = StubHttpServer.params(exchange);
            String[] parts = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
            if ("GET".equals(exchange.getRequestMethod()) && parts[0].isEmpty()) {
                fetches++;
                StubHttpServer.respond(exchange, 200, new JSONArray(issues.values()).toString());
            } else if ("POST".equals(exchange.getRequestMethod()) && parts.length == 2 && "messages".equals(parts[1])) {
                JSONObject issue = issues.get(parts[0]);
                if (issue == null || "resolved".equals(issue.getString("status"))) {
                    StubHttpServer.respond(exchange, issue == null ? 404 : 409, "{}");
                    return;
                }
                JSONObject message = add(issue, "mobile", "", params.get("body"), params.get("type"), params.get("refers"));
                StubHttpServer.respond(exchange, 200, message.toString());
            } else {
                StubHttpServer.respond(exchange, 404, "{}");
            }
        } catch (JSONException e) {
            StubHttpServer.respond(exchange, 500, "{}");
        }
    }

    private JSONObject add(JSONObject issue, String origin, String author, String body, String type, String refers) throws JSONException {
        JSONObject message = new JSONObject().put("id", "m" + nextId++).put("issue_id", issue.getString("id"))
                .put("origin", origin).put("author", new JSONObject().put("name", author)).put("body", body)
                .put("type", type == null ? "txt" : type).put("refers", refers == null ? "" : refers)
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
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

    public synchronized JSONArray messages(String issueId) throws JSONException {
        return issues.get(issueId).getJSONArray("messages");
    }
}
