package com.quarelix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/** Settings, HTTP and waiting for the tests, which run in a working folder under target/. */
final class TestSupport {
    static final Path CONFIG = Path.of("config", "servermonitor", "config.json");
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    /** Clears what an earlier run left, writes these settings on a free local port, returns its address. */
    static String configure(String settings) throws IOException {
        if (Files.exists(Path.of("config"))) {
            try (Stream<Path> files = Files.walk(Path.of("config"))) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.createDirectories(ServerMonitorConfig.DATA_DIR);
        Files.writeString(CONFIG, "{\"webServerHost\": \"127.0.0.1\", \"webServerPort\": " + port + ", " + settings + "}");
        return "http://127.0.0.1:" + port;
    }

    /** A GET, or a POST when there is a body; the cookie may be null. */
    static HttpResponse<String> http(String url, String body, String cookie) throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
        if (cookie != null) request.header("Cookie", cookie);
        if (body != null) request.POST(HttpRequest.BodyPublishers.ofString(body));
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    static JsonObject json(String url) throws IOException, InterruptedException {
        return JsonParser.parseString(http(url, null, null).body()).getAsJsonObject();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) Thread.sleep(50);
        assertTrue(condition.call(), "condition not met within 10 s");
    }
}
