/*
 * Stand-in for the MDC server: the request router. It matches a request by path only (the host names
 * redirect.example, sync.example and collect.example all reach the same process), checks the authorization the
 * app's MdcHttpRequest sends (API key, bearer access token, X-Mdc-* user headers) and hands a Call to the
 * route's handler. Answers errors as the app reads them (network/model/RespError: {status,message,traceId,data}).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Router {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** The authorization a route requires, named as the app's MdcHttpRequest.RequestHeader. */
    enum Auth { NONE, APIKEY, APIKEY_AND_MDC, BEARER, BEARER_AND_MDC }

    interface Handler {
        void handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final String path;
        final boolean instance;
        final Auth auth;
        final Handler handler;

        Route(String method, String path, boolean instance, Auth auth, Handler handler) {
            this.method = method;
            this.path = path;
            this.instance = instance;
            this.auth = auth;
            this.handler = handler;
        }
    }

    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    Router(Store store) {
        this.store = store;
    }

    /** A route whose whole request path is {@code path} (e.g. the redirect service: /redirect/login). */
    void global(String method, String path, Auth auth, Handler handler) {
        add(new Route(method, path, false, auth, handler));
    }

    /**
     * A route of a sync server instance: the request path is the instance's path from server.json "servers"
     * (e.g. /srv_sample_area) followed by {@code suffix} (e.g. /syncserver/login; "" for the instance itself).
     */
    void instance(String method, String suffix, Auth auth, Handler handler) {
        add(new Route(method, suffix, true, auth, handler));
    }

    private void add(Route route) {
        routes.add(route);
        // Longest path first, so /auth/v0/user/password/reset/methods wins over /auth/v0/user/password/reset.
        routes.sort(Comparator.comparingInt((Route r) -> r.path.length()).reversed());
    }

    void dispatch(HttpExchange exchange) {
        Call call = new Call(exchange, store);
        try {
            try {
                Route route = null;
                boolean pathKnown = false;
                for (Route r : routes) {
                    JsonObject server = null;
                    String rest = null;
                    if (r.path.endsWith("/*")) {
                        // a path ending in /*: every path below it (the part below in Call.rest)
                        String stem = r.path.substring(0, r.path.length() - 1);
                        int at = r.instance ? call.path.indexOf(stem) : call.path.startsWith(stem) ? 0 : -1;
                        if (at < 0 || call.path.length() <= at + stem.length()) continue;
                        if (r.instance) {
                            server = store.serverByPath(call.path.substring(0, at));
                            if (server == null) continue;
                        }
                        rest = call.path.substring(at + stem.length());
                    } else if (r.instance) {
                        if (!call.path.endsWith(r.path)) continue;
                        String prefix = call.path.substring(0, call.path.length() - r.path.length());
                        server = store.serverByPath(prefix);
                        if (server == null) continue;
                    } else if (!call.path.equals(r.path)) {
                        continue;
                    }
                    pathKnown = true;
                    if (!r.method.equals(call.method)) continue;
                    route = r;
                    call.server = server;
                    call.rest = rest;
                    break;
                }
                if (route == null) {
                    throw pathKnown
                            ? new ApiError(405, "METHOD_NOT_ALLOWED", call.method + " is not served on " + call.path)
                            : new ApiError(404, "NOT_FOUND", "No endpoint at " + call.path);
                }
                authorize(call, route.auth);
                route.handler.handle(call);
                if (!call.responded) call.sendJson(200, new JsonObject());
            } catch (ApiError e) {
                call.sendError(e);
            } catch (Exception e) {
                e.printStackTrace();
                call.sendError(new ApiError(500, "GENERAL", String.valueOf(e)));
            }
        } catch (IOException e) {
            System.err.println("[server] " + call.method + " " + call.path + ": " + e);
        } finally {
            exchange.close();
            store.logRequest(call);
        }
    }

    private void authorize(Call call, Auth auth) {
        if (auth == Auth.APIKEY || auth == Auth.APIKEY_AND_MDC) {
            String expected = "MDC-HS256 " + Store.str(store.config(), "apiKey");
            if (!call.header("Authorization").equals(expected)) {
                throw new ApiError(401, "INVALID_AUTH", "Missing or wrong API key");
            }
        }
        if (auth == Auth.BEARER || auth == Auth.BEARER_AND_MDC) {
            String authorization = call.header("Authorization");
            String token = authorization.toLowerCase(Locale.ROOT).startsWith("bearer ")
                    ? authorization.substring(7).trim() : "";
            if (token.isEmpty()) {
                throw new ApiError(401, "INVALID_AUTH", "Missing bearer access token");
            }
            JsonObject session = store.sessionByAccessToken(token);
            if (session == null || Store.num(session, "revokedUtc") > 0
                    || Store.num(session, "accessExpiresUtc") <= System.currentTimeMillis()) {
                throw new ApiError(401, "SESSION_EXPIRED", "Access token expired or unknown");
            }
            if (call.server != null && !Store.str(session, "area").equals(Store.str(call.server, "area"))) {
                throw new ApiError(401, "INVALID_AUTH", "Access token issued for another area");
            }
            Store.User user = store.userByName(Store.str(session, "user"));
            if (user == null || user.deleted()) {
                throw new ApiError(403, "USER_DELETED", "The user has been deleted");
            }
            call.session = session;
            call.user = user;
        }
    }

    // -----------------------------------------------------------------------------------------------------------

    /** An error answer: HTTP code plus the RespError body. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int httpCode;
        final String status;
        final JsonObject data;

        ApiError(int httpCode, String status, String message) {
            this(httpCode, status, message, null);
        }

        ApiError(int httpCode, String status, String message, JsonObject data) {
            super(message);
            this.httpCode = httpCode;
            this.status = status;
            this.data = data;
        }
    }

    /** One request and its answer. */
    static final class Call {
        final HttpExchange exchange;
        final Store store;
        final String method;
        final String path;
        final String traceId;
        final long startNanos = System.nanoTime();
        final Map<String, String> query = new LinkedHashMap<>();
        /** The sync server instance (entry of server.json "servers") for instance routes. */
        JsonObject server;
        /** For routes whose path ends in /*: the part of the request path below it. */
        String rest;
        /** Set by bearer authorization. */
        JsonObject session;
        Store.User user;
        /** Free text added to the request log line by handlers. */
        String note = "";
        boolean responded;
        int status;
        private byte[] body;

        Call(HttpExchange exchange, Store store) {
            this.exchange = exchange;
            this.store = store;
            this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String p = exchange.getRequestURI().getRawPath();
            p = URLDecoder.decode(p == null ? "/" : p, StandardCharsets.UTF_8);
            while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
            this.path = p;
            this.traceId = store.randomHex(8);
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
        }

        /** Header value, trimmed; "" when absent. */
        String header(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v.trim();
        }

        String query(String name) {
            String v = query.get(name);
            return v == null ? "" : v.trim();
        }

        String lang() {
            String l = header("Accept-Language");
            int cut = l.indexOf(',');
            if (cut >= 0) l = l.substring(0, cut);
            return l.isEmpty() ? "en" : l;
        }

        String deviceId() {
            return header("X-Mdc-DeviceId");
        }

        byte[] body() throws IOException {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
            }
            return body;
        }

        /** The body as a JSON object; 400 BAD_REQUEST when it is not one. */
        JsonObject json() throws IOException {
            String text = new String(body(), StandardCharsets.UTF_8);
            try {
                JsonElement e = JsonParser.parseString(text);
                if (e != null && e.isJsonObject()) return e.getAsJsonObject();
            } catch (Exception ignored) {
                // answered below
            }
            throw new ApiError(400, "BAD_REQUEST", "The body is not a JSON object");
        }

        void sendJson(int code, JsonElement json) throws IOException {
            sendBytes(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        void sendBytes(int code, String contentType, byte[] bytes) throws IOException {
            if (responded) throw new IllegalStateException("answered twice");
            responded = true;
            status = code;
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.getResponseHeaders().set("X-QueueAndExecTime", String.valueOf(elapsedMillis()));
            exchange.getResponseHeaders().set("X-Trace-Id", traceId);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        }

        void sendError(ApiError e) throws IOException {
            if (responded) return;
            JsonObject body = new JsonObject();
            body.addProperty("status", e.status);
            body.addProperty("message", e.getMessage() == null ? "" : e.getMessage());
            body.addProperty("traceId", traceId);
            body.add("data", e.data == null ? new JsonObject() : e.data);
            note = (note.isEmpty() ? "" : note + " ") + e.status;
            sendJson(e.httpCode, body);
        }

        long elapsedMillis() {
            return (System.nanoTime() - startNanos) / 1_000_000L;
        }
    }
}
