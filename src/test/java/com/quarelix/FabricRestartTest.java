package com.quarelix;

import static com.quarelix.TestSupport.http;
import static com.quarelix.TestSupport.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;

/** A start over saved data, and a stop: what is kept, dropped, filled and saved. */
class FabricRestartTest {
    private static final Path DATA = ServerMonitorConfig.DATA_DIR.resolve("serverdata.json");

    private static ServerStats sample(long timestamp) {
        return new ServerStats(timestamp, 20, 5, 10, 100, 1000, 50, 1, 2, 0, 20, 60, List.of());
    }

    @Test
    void startDropsOldSamplesAndFillsTheDowntimeAndStopSaves() throws Exception {
        String web = TestSupport.configure("\"updateIntervalSeconds\": 1, \"sessionTimeoutMinutes\": 0");
        long now = System.currentTimeMillis();
        Files.writeString(DATA, new Gson().toJson(List.of(sample(now - 48 * 3600_000L), sample(now - 60_000))));
        Main host = new Main();
        host.start();

        JsonArray history = json(web + "/api/data").getAsJsonArray("history");
        assertEquals(now - 60_000, history.get(0).getAsJsonObject().get("timestamp").getAsLong());
        long offline = history.asList().stream().filter(s -> s.getAsJsonObject().get("ramTotalMB").getAsDouble() == 0).count();
        assertTrue(offline >= 58 && offline <= 60, "offline samples: " + offline);

        // With a timeout of zero minutes a session is gone by its next use.
        String cookie = http(web + "/api/login", "{\"username\": \"server\", \"password\": \"monitor\"}", null)
                .headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
        Thread.sleep(5);
        assertTrue(http(web + "/admin", null, cookie).body().contains("adm.login.pass"));

        host.run("join Steve");
        host.stop();
        assertThrows(IOException.class, () -> http(web + "/", null, null));
        List<JsonElement> saved = JsonParser.parseString(Files.readString(DATA)).getAsJsonArray().asList();
        assertTrue(saved.get(saved.size() - 1).getAsJsonObject().get("ramTotalMB").getAsDouble() > 0);
        assertEquals(1, JsonParser.parseString(Files.readString(ServerMonitorConfig.DATA_DIR.resolve("playtime_tracker.json"))).getAsJsonObject().size());
    }
}
