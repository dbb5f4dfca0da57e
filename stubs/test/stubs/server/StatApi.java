/*
 * Stand-in for the stat server (OnActive.ashx, OnCreateChar.ashx, OnBuy.ashx on the main and the
 * asia host that LJStatistics.init chooses), which can't be had here. Registers on StubHttpServer,
 * checks Sign = MD5(logKey + GameId + SerialNo + Time) with the log key it is given, keeps each
 * accepted report in memory and answers code 0; a wrong sign or an unknown host is refused.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StatApi {
    public static final String[] HOSTS = {"main.statserver.example", "asia.statserver.example"};

    /** One accepted report: the host and API it reached and its parameters. */
    public static class Report {
        public final String host, api;
        public final Map<String, String> params;

        Report(String host, String api, Map<String, String> params) {
            this.host = host;
            this.api = api;
            this.params = params;
        }
    }

    public final BlockingQueue<Report> reports = new LinkedBlockingQueue<>();
    private final String logKey;

    private StatApi(String logKey) {
        this.logKey = logKey;
    }

    public static StatApi register(StubHttpServer server, String logKey) {
        StatApi api = new StatApi(logKey);
        for (String name : new String[] {"OnActive.ashx", "OnCreateChar.ashx", "OnBuy.ashx"}) {
            server.register("/api/" + name, exchange -> api.handle(exchange, name));
        }
        return api;
    }

    private void handle(HttpExchange exchange, String name) throws java.io.IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        Map<String, String> p = StubHttpServer.params(exchange);
        if (!java.util.Arrays.asList(HOSTS).contains(host)) {
            StubHttpServer.respond(exchange, 404, "{\"code\":404,\"message\":\"unknown host\"}");
        } else if (!md5(logKey + p.get("GameId") + p.get("SerialNo") + p.get("Time")).equals(p.get("Sign"))) {
            StubHttpServer.respond(exchange, 403, "{\"code\":1,\"message\":\"sign error\"}");
        } else {
            StubHttpServer.respond(exchange, 200, "{\"code\":0,\"message\":\"ok\"}");
            reports.add(new Report(host, name, p));
        }
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
