/*
 * Runs a JDK HttpServer that routes each request by its exact path to a bundled page, a JSON read
 * of the config and samples, or an admin action. Login issues a random token, keeps it in the
 * session map and sends it as a cookie; hasSession checks and renews it, and both the admin page
 * and the layout save depend on it. A saved layout is written into the shared config object and
 * persisted through its save, so later /api/config reads return it.
 */
package com.quarelix;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the public dashboard, the admin login and the layout designer on
 * webServerHost:webServerPort, and the JSON they read and write under /api/.
 */
public class WebServerService {
    private static final Gson GSON = new Gson();

    private final ServerDataManager dataManager;
    private final ServerMonitorConfig config;
    /**
     * Admin session token to the time of its last use. A session unused for sessionTimeoutMinutes
     * is gone.
     */
    private final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /**
     * Stays null when the web server is disabled or fails to bind, which is why stop checks it.
     */
    private HttpServer server;

    public WebServerService(ServerDataManager dataManager, ServerMonitorConfig config) {
        this.dataManager = dataManager;
        this.config = config;
    }

    public void start() {
        if (!config.webServerEnabled) return;
        try {
            // A backlog of 0 lets the system choose the queue length for pending connections.
            server = HttpServer.create(new InetSocketAddress(config.webServerHost, config.webServerPort), 0);
            // One context on / receives every path, so unknown paths reach the 404 branch in
            // handle.
            server.createContext("/", this::handle);
            server.start();
            MainMod.LOGGER.info("Web dashboard on http://{}:{}/", config.webServerHost, config.webServerPort);
        } catch (IOException e) {
            MainMod.LOGGER.error("Failed to start web server", e);
        }
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Closing the exchange here ends each response, including when a branch throws.
        try (exchange) {
            switch (exchange.getRequestURI().getPath()) {
                case "/" -> resource(exchange, "dashboard.html");
                case "/style.css" -> resource(exchange, "style.css");
                case "/common.js" -> resource(exchange, "common.js");
                // The same URL gives the designer with a live session and the login page
                // otherwise; the check also renews the session.
                case "/admin" -> resource(exchange, hasSession(exchange) ? "designer.html" : "login.html");
                case "/api/config" -> json(exchange, 200, Map.of("layout", config.dashboardLayout, "widgetConfigs", config.widgetConfigs,
                        "interval", config.updateIntervalSeconds, "texts", ServerMonitorLocale.texts()));
                case "/api/data" -> {
                    // The last 24 h, which the uptime pie needs; latest is left out before the first sample.
                    Map<String, Object> data = new HashMap<>();
                    data.put("latest", dataManager.getLatest());
                    data.put("history", dataManager.getHistory(24 * 60));
                    json(exchange, 200, data);
                }
                case "/api/login" -> login(exchange);
                case "/api/logout" -> {
                    String token = sessionToken(exchange);
                    // Logout answers 200 even with no cookie or an unknown token.
                    if (token != null) sessions.remove(token);
                    json(exchange, 200, Map.of());
                }
                case "/api/layout" -> {
                    if (!hasSession(exchange)) {
                        json(exchange, 401, Map.of());
                        return;
                    }
                    // The body names the two settings as config.json does.
                    ServerMonitorConfig saved = GSON.fromJson(body(exchange), ServerMonitorConfig.class);
                    // Only these two fields are taken from the body; any other setting it carries
                    // is ignored.
                    config.dashboardLayout = saved.dashboardLayout;
                    config.widgetConfigs = saved.widgetConfigs;
                    config.save();
                    json(exchange, 200, Map.of());
                }
                default -> send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        // Gson gives null for an empty body, which the null check below turns into a 401.
        Map<?, ?> credentials = GSON.fromJson(body(exchange), Map.class);
        // Comparing from the configured value means a missing or non-string field simply fails to
        // match.
        if (credentials == null || !config.adminUsername.equals(credentials.get("username"))
                || !config.adminPassword.equals(credentials.get("password"))) {
            json(exchange, 401, Map.of());
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, System.currentTimeMillis());
        // The cookie value is the token alone; HttpOnly hides it from page scripts and
        // SameSite=Strict keeps it off cross-site requests.
        exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/; HttpOnly; SameSite=Strict");
        json(exchange, 200, Map.of());
    }

    /**
     * Whether the request carries a live session; using it renews the session.
     */
    private boolean hasSession(HttpExchange exchange) {
        String token = sessionToken(exchange);
        Long lastUse = token == null ? null : sessions.get(token);
        if (lastUse == null) return false;
        // With a 30-minute timeout the limit is 1,800,000 ms, so a token last used 31 minutes ago
        // is removed; with 0, any token older than a millisecond expires.
        if (System.currentTimeMillis() - lastUse > config.sessionTimeoutMinutes * 60 * 1000L) {
            sessions.remove(token);
            return false;
        }
        sessions.put(token, System.currentTimeMillis());
        return true;
    }

    private String sessionToken(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies == null) return null;
        // Cookies are split on semicolons plus any following spaces, and the first one named
        // session wins.
        for (String cookie : cookies.split(";\\s*")) {
            if (cookie.startsWith("session=")) return cookie.substring("session=".length());
        }
        return null;
    }

    private String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private void resource(HttpExchange exchange, String name) throws IOException {
        try (InputStream in = WebServerService.class.getResourceAsStream("/web/" + name)) {
            // The content type comes from the extension alone; any name not ending in .css or .js
            // is served as HTML.
            String type = name.endsWith(".css") ? "text/css" : name.endsWith(".js") ? "text/javascript" : "text/html";
            send(exchange, 200, type + "; charset=utf-8", in.readAllBytes());
        }
    }

    private void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
