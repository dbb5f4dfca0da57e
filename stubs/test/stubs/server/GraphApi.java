/*
 * Stand-in for the Facebook Graph API (GraphRequest's host), which can't be had here. Keeps users
 * (id, name), their access tokens and friendships in memory and answers the paths the app asks
 * for: me, me/friends (friends who use the app), me/taggable_friends (all friends) and
 * me/invitable_friends (friends who don't), with the asked "fields" that a user has (id, name by
 * default). Lists come a page at a time ("limit", 25 by default, from "offset"), with paging
 * next/previous links back to this server where there is such a page. A POST to me/photos or
 * me/feed adds a post with its fields to the user's posts and answers its id. Errors: 190 unknown
 * token, 2500 unknown path. A test's own calls add the users, tokens and friends.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphApi {
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<String>> friends = new HashMap<>();
    private final Set<String> appUsers = new HashSet<>();
    /** Each user's posts by user id: the posted fields and the post's id. */
    public final Map<String, List<JSONObject>> posts = new HashMap<>();

    public static GraphApi register(StubHttpServer server) {
        GraphApi api = new GraphApi();
        server.register("/me", api::handle);
        return api;
    }

    /** Adds a user who signs in with token (null: none), a friend of each of friendIds. */
    public synchronized GraphApi addUser(String id, String name, boolean usesApp, String token, String... friendIds) throws Exception {
        users.put(id, new JSONObject().put("id", id).put("name", name));
        friends.put(id, new ArrayList<>());
        if (usesApp) appUsers.add(id);
        if (token != null) tokens.put(token, id);
        for (String friend : friendIds) {
            friends.get(id).add(friend);
            friends.get(friend).add(id);
        }
        return this;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject out;
        try {
            out = answer(exchange.getRequestURI().getPath(), StubHttpServer.params(exchange), exchange);
        } catch (Exception e) {
            throw new IOException(e);
        }
        StubHttpServer.respond(exchange, out.has("error") ? 400 : 200, out.toString());
    }

    private JSONObject answer(String path, Map<String, String> p, HttpExchange exchange) throws Exception {
        String me = tokens.get(p.get("access_token"));
        if (me == null) return error(190, "Invalid OAuth access token");
        if (path.equals("/me")) return fields(me, p);
        if (exchange.getRequestMethod().equals("POST") && path.matches("/me/(photos|feed)")) {
            List<JSONObject> list = posts.computeIfAbsent(me, user -> new ArrayList<>());
            String id = me + "_" + (list.size() + 1);
            p.remove("access_token");
            list.add(new JSONObject(p).put("id", id));
            return new JSONObject().put("id", id);
        }
        if (!path.matches("/me/(friends|taggable_friends|invitable_friends)")) return error(2500, "Unknown path components: " + path);
        List<JSONObject> list = new ArrayList<>();
        for (String friend : friends.get(me)) {
            if (path.endsWith("/taggable_friends") || appUsers.contains(friend) == path.endsWith("/friends")) {
                list.add(fields(friend, p));
            }
        }
        int limit = Integer.parseInt(p.getOrDefault("limit", "25"));
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        JSONObject paging = new JSONObject();
        if (offset + limit < list.size()) paging.put("next", link(exchange, p, offset + limit));
        if (offset > 0) paging.put("previous", link(exchange, p, Math.max(0, offset - limit)));
        JSONArray data = new JSONArray(list.subList(Math.min(offset, list.size()), Math.min(offset + limit, list.size())));
        return new JSONObject().put("data", data).put("paging", paging);
    }

    private JSONObject fields(String id, Map<String, String> p) throws Exception {
        JSONObject user = users.get(id), out = new JSONObject();
        for (String field : p.getOrDefault("fields", "id,name").split(",")) {
            if (user.has(field)) out.put(field, user.get(field));
        }
        return out;
    }

    private static String link(HttpExchange exchange, Map<String, String> p, int offset) {
        StringBuilder url = new StringBuilder("http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath());
        p.put("offset", String.valueOf(offset));
        char separator = '?';
        for (Map.Entry<String, String> param : p.entrySet()) {
            url.append(separator).append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        return url.toString();
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("message", message).put("code", code));
    }
}
