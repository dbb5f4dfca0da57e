/*
 * Stand-in for the platform server (/api/v1/*.ashx) and its middleware (login verify, middle
 * order), which can't be had here. Checks each request's sign as the app makes it and keeps
 * accounts, tokens, third-party bindings and orders in memory. Codes: 1 ok, 2 unknown app id,
 * 3 bad sign, 4 wrong version or unknown token (orders, logout), 5 unknown token (VerifyToken) or
 * account, 6 unknown order, 7 not paid at MyCard, 8 unknown account to bind, 9 bound to another
 * account, 10 already bound, 99 other.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;

public class PlatformApi {
    public String appId, appKey, gameId, gameKey;
    public final List<String> accounts = new ArrayList<>();
    public final Map<String, String> deviceAccounts = new HashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, String> bindings = new HashMap<>();
    public final Map<String, JSONObject> orders = new HashMap<>();
    /** Paths asked for, in order. */
    public final List<String> calls = new ArrayList<>();
    private int next = 1000;

    public static PlatformApi register(StubHttpServer server, String appId, String appKey, String gameId, String gameKey) {
        PlatformApi api = new PlatformApi();
        api.appId = appId;
        api.appKey = appKey;
        api.gameId = gameId;
        api.gameKey = gameKey;
        server.register("/api/v1/", api::handle).register("/LoginVerify.ashx", api::handle).register("/MiddleOrder.ashx", api::handle);
        return api;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.add(path);
        JSONObject out;
        try {
            Map<String, String> p = StubHttpServer.params(exchange);
            out = path.startsWith("/api/") ? api(path.substring(path.lastIndexOf('/') + 1), p) : middle(path, p);
        } catch (Exception e) {
            out = reply(99, e.toString());
        }
        StubHttpServer.respond(exchange, 200, out.toString());
    }

    private JSONObject api(String name, Map<String, String> p) throws Exception {
        if (!appId.equals(p.get("appid"))) return reply(2, "appid not found");
        String data = p.get("data");
        if (!sign(appKey + appId + URLEncoder.encode(data, "UTF-8")).equals(p.get("sign"))) return reply(3, "bad sign");
        JSONObject d = new JSONObject(data);
        if (!"1000".equals(d.optString("version"))) return reply(4, "version mismatch");
        String account = tokens.get(d.optString("token"));
        switch (name) {
            case "Initialize.ashx":
                return reply(1, "ok");
            case "QuickLogin.ashx":
                String device = d.getString("deviceid");
                if (!deviceAccounts.containsKey(device)) deviceAccounts.put(device, newAccount());
                return login(deviceAccounts.get(device), null);
            case "VerifyToken.ashx":
                return account == null ? reply(5, "token invalid") : login(account, d.getString("token"));
            case "ThirdVerify.ashx":
                return third(d);
            case "Logout.ashx":
                return tokens.remove(d.getString("token")) == null ? reply(4, "token not found") : reply(1, "ok");
        }
        if (account == null) return reply(4, "token not found");
        boolean myCard = name.startsWith("MyCard");
        if (name.endsWith("CreateOrder.ashx")) {
            String id = (myCard ? "M" : "G") + ++next;
            JSONObject order = new JSONObject().put("account", account).put("productid", d.getString("productid"))
                    .put("money", d.getString("money")).put("self", d.optString("self")).put("verified", false);
            orders.put(id, order);
            if (!myCard) return reply(1, "ok").put("order", id);
            String auth = "AUTH-" + UUID.randomUUID();
            order.put("auth", auth);
            return reply(1, "ok").put("order", id).put("mycardauth", auth).put("mycardtradeseq", "SEQ" + next);
        }
        JSONObject order = orders.get(d.optString("order"));
        if (order == null || !account.equals(order.getString("account"))) return reply(6, "order not found");
        if (order.getBoolean("verified")) return reply(9, "order already verified");
        if (!order.getString("productid").equals(d.optString("productid"))) return reply(10, "product mismatch");
        if (myCard && !(order.getString("auth").equals(d.optString("authcode")) && MyCardSDK.isPaid(d.optString("authcode")))) {
            return reply(7, "not paid");
        }
        if (!myCard && (d.optString("purchasedata").isEmpty() || d.optString("datasignature").isEmpty())) {
            return reply(99, "no receipt");
        }
        order.put("verified", true);
        return reply(1, "ok").put("order", d.getString("order"));
    }

    private JSONObject third(JSONObject d) throws Exception {
        String key = d.getString("type") + ":" + d.getString("other");
        String bound = bindings.get(key);
        if ("1".equals(d.getString("action"))) {
            if (bound == null) bindings.put(key, bound = newAccount());
            return login(bound, null);
        }
        String account = d.optString("platformid");
        if (!accounts.contains(account)) return reply(8, "account not found");
        if (bound != null) return bound.equals(account) ? reply(10, "already bound") : reply(9, "bound to another account");
        bindings.put(key, account);
        return login(account, null);
    }

    private JSONObject middle(String path, Map<String, String> p) throws Exception {
        String channel = p.get("channel");
        if (!appId.equals(p.get("appid")) || !gameId.equals(p.get("gameid"))) return reply(2, "game not found");
        boolean login = path.startsWith("/LoginVerify");
        String account = login ? p.get("uid") : p.get("platformid");
        String signed = login ? "" : account + p.get("productid");
        if (!sign(channel + appId + gameId + signed + gameKey).equals(p.get("sign"))) return reply(3, "bad sign");
        if (!accounts.contains(account)) return reply(5, "account not found");
        if (!login) {
            String id = "O" + ++next;
            orders.put(id, new JSONObject().put("account", account).put("productid", p.get("productid")).put("cpinfo", p.get("cpinfo")));
            return reply(1, "ok").put("order", id);
        }
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        return reply(1, "ok").put("logintime", time).put("sign", sign(channel + appId + account + time + gameKey));
    }

    private String newAccount() {
        String id = String.valueOf(++next);
        accounts.add(id);
        return id;
    }

    private JSONObject login(String account, String token) throws Exception {
        if (token == null) tokens.put(token = "T" + ++next, account);
        return reply(1, "ok").put("token", token).put("accountid", account).put("isbind", bindings.containsValue(account) ? "1" : "0");
    }

    private static JSONObject reply(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sign(String text) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }
}
