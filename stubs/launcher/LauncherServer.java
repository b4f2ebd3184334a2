/*
 * Serves every path through one handler that merges the URL query and the form body into one map,
 * with body values overriding query values. Holding the server's lock, it then picks a reply by
 * path from the in-memory state that the public setters fill. Because those setters share the
 * lock, a caller can change users, maintenance or the rule between requests. A path with no case
 * gets 404 with no body, and while failStats has a count left, each request to /intermodal takes
 * one off and gets 500 without being recorded. start binds port 0, so the system picks a free
 * port, which url() reads back.
 */
package launcher;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the launcher app's servers (every https://*.example url of the SDK): a small HTTP
 * server on 127.0.0.1 that keeps users, real-name records, maintenance state, the regional
 * real-name rule, the verify module's keys and the stats events, and answers from that state in the
 * JSON field names of the SDK's beans. Point the SDK at it with System.setProperty("mpg.server",
 * server.url()).
 */
public final class LauncherServer {

    public static final class User {
        final String uuid;
        final String sessionId;
        final String userName;
        final String userIcon;
        public boolean visitor;
        public boolean blacklisted;

        User(String uuid, String sessionId, String userName, String userIcon) {
            this.uuid = uuid;
            this.sessionId = sessionId;
            this.userName = userName;
            this.userIcon = userIcon;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String[]> realNames = new HashMap<>();
    private final Set<String> keys = new HashSet<>();
    private final List<Map<String, Object>> stats = new ArrayList<>();
    private Map<String, String> maintenance;
    private Map<String, Object> rule;
    private long nextCheckTime;
    private int statsFailures;
    private HttpServer server;

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized User addUser(String uuid, String sessionId, String userName, String userIcon) {
        User user = new User(uuid, sessionId, userName, userIcon);
        users.put(uuid, user);
        return user;
    }

    /**
     * A null title clears the maintenance.
     */
    public synchronized void setMaintenance(String title, String content) {
        maintenance = null;
        if (title != null) {
            maintenance = new HashMap<>();
            maintenance.put("title", title);
            maintenance.put("content", content);
        }
    }

    public synchronized void setNextCheckTime(long time) {
        nextCheckTime = time;
    }

    /**
     * The regional real-name rule; a null needRealName clears it.
     */
    public synchronized void setRegionalRule(int isHit, String needRealName, String whiteList) {
        rule = null;
        if (needRealName != null) {
            rule = new HashMap<>();
            rule.put("isHit", isHit);
            Map<String, String> params = new HashMap<>();
            params.put("needRealName", needRealName);
            params.put("whiteList", whiteList);
            rule.put("params", params);
        }
    }

    public synchronized void registerKey(String pkg, String appKey) {
        keys.add(pkg + "\n" + appKey);
    }

    /**
     * The next count stats posts are answered with HTTP 500.
     */
    public synchronized void failStats(int count) {
        statsFailures = count;
    }

    public synchronized int getStatsFailuresLeft() {
        return statsFailures;
    }

    public synchronized List<Map<String, Object>> getStats() {
        return new ArrayList<>(stats);
    }

    public synchronized void saveRealName(String uuid, String name, String cardNo) {
        realNames.put(uuid, new String[]{name, cardNo});
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(read(exchange.getRequestBody())));
        String path = exchange.getRequestURI().getPath();
        int status;
        Object body;
        synchronized (this) {
            if ("/intermodal".equals(path) && statsFailures > 0) {
                statsFailures--;
                status = 500;
                body = null;
            } else {
                body = answer(path, params);
                status = body == null ? 404 : 200;
            }
        }
        byte[] bytes = (body == null ? "" : gson.toJson(body)).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * The JSON answer for a path, or null for an unknown one.
     */
    private Object answer(String path, Map<String, String> params) {
        User user = users.get(params.get("uuid"));
        boolean signedIn = user != null && user.sessionId.equals(params.get("sessionId"));
        Map<String, Object> reply = new LinkedHashMap<>();
        switch (path) {
            case "/apiserv/intermodal/v4/autoLogin":
                reply.put("returnType", signedIn ? "SUCCESS" : "FAIL");
                if (signedIn) {
                    reply.put("uuid", user.uuid);
                    reply.put("sessionId", user.sessionId);
                    reply.put("userName", user.userName);
                    reply.put("userIcon", user.userIcon);
                }
                return reply;
            case "/apiserv/intermodal/v4/loginAuthorize":
                if (!signedIn) {
                    return codeReply(401, "invalid user or session");
                }
                if (user.blacklisted) {
                    return codeReply(3009, "user blacklisted");
                }
                return maintenanceReply();
            case "/apiserv/intermodal/v4/checkServerStatus":
                return maintenanceReply();
            case "/apiserv/intermodal/v4/getNextCheckServerTime":
                reply = codeReply(200, "ok");
                reply.put("time", nextCheckTime);
                return reply;
            case "/apiserv/contentRepositoryFilter/contentStatistics/getStatisticsFrequency":
                List<Map<String, Object>> results = new ArrayList<>();
                if (rule != null) {
                    Map<String, Object> result = new HashMap<>(rule);
                    result.put("key", params.get("keys"));
                    results.add(result);
                }
                reply = codeReply(200, "ok");
                reply.put("data", java.util.Collections.singletonMap("results", results));
                return reply;
            case "/apiserv/front/user/userApi/v2/isVisitor":
                if (!signedIn) {
                    return codeReply(401, "invalid user or session");
                }
                reply = codeReply(200, "ok");
                reply.put("enabled", user.visitor);
                return reply;
            case "/apiserv/realnameauth/front/v1/saveAuth":
                String name = params.get("realName");
                String cardNo = params.get("cardNo");
                if (user == null || name == null || name.trim().isEmpty()
                        || cardNo == null || !cardNo.matches("\\d{17}[\\dX]")) {
                    return codeReply(400, "invalid name or ID number");
                }
                saveRealName(user.uuid, name, cardNo);
                return realNameReply(user.uuid);
            case "/apiserv/realnameauth/front/v1/detail":
                return realNameReply(params.get("uuid"));
            case "/intermodal":
                stats.add(gson.fromJson(params.get("log"), Map.class));
                return codeReply(200, "ok");
            case "/apiserv/mpg/cm/v1/checkKey":
                reply.put("return_code", keys.contains(params.get("pkg") + "\n" + params.get("appKey")) ? 200 : 403);
                return reply;
            default:
                return null;
        }
    }

    private Map<String, Object> codeReply(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }

    private Map<String, Object> maintenanceReply() {
        Map<String, Object> reply = codeReply(200, "ok");
        if (maintenance != null) {
            reply.put("map", maintenance);
        }
        return reply;
    }

    private Map<String, Object> realNameReply(String uuid) {
        Map<String, Object> data = new HashMap<>();
        data.put("uuid", uuid);
        data.put("verifyStatus", realNames.containsKey(uuid) ? 1 : 0);
        Map<String, Object> reply = codeReply(200, "ok");
        reply.put("data", data);
        return reply;
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
