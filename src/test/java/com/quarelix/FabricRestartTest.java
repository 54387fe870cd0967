/*
 * Builds a fresh host per test from files written beforehand, checking what a start does with
 * saved samples and play time, what a stop leaves behind, and how a broken config loads. The first
 * two tests call TestSupport.configure, which clears the config folder, before starting their
 * host.
 */
package com.quarelix;

import static com.quarelix.TestSupport.CONFIG;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;

/** A start over saved data, and a stop: what is kept, dropped, filled and saved. */
class FabricRestartTest {
    private static final Path DATA = ServerMonitorConfig.DATA_DIR.resolve("serverdata.json");
    private static final Path PLAYTIME = ServerMonitorConfig.DATA_DIR.resolve("playtime_tracker.json");

    private static ServerStats sample(long timestamp) {
        return new ServerStats(timestamp, 20, 5, 10, 100, 1000, 50, 1, 2, 0, 20, 60, List.of());
    }

    @Test
    void startDropsOldSamplesAndFillsTheDowntimeAndStopSaves() throws Exception {
        String web = TestSupport.configure("\"updateIntervalSeconds\": 1, \"sessionTimeoutMinutes\": 0");
        long now = System.currentTimeMillis();
        // One sample 48 hours old and one a minute old; at 1-second collection the gap up to now
        // is about 60 seconds.
        Files.writeString(DATA, new Gson().toJson(List.of(sample(now - 48 * 3600_000L), sample(now - 60_000))));
        Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
        Main host = new Main();
        host.start();

        JsonArray history = json(web + "/api/data").getAsJsonArray("history");
        // The 48-hour sample is dropped, so the minute-old one heads the history.
        assertEquals(now - 60_000, history.get(0).getAsJsonObject().get("timestamp").getAsLong());
        long offline = history.asList().stream().filter(s -> s.getAsJsonObject().get("ramTotalMB").getAsDouble() == 0).count();
        // Downtime is filled with samples whose ramTotalMB is 0: a 60-second gap at one per second
        // gives about 60, and the range allows for timing at both ends.
        assertTrue(offline >= 58 && offline <= 60, "offline samples: " + offline);

        // With a timeout of zero minutes a session is gone by its next use.
        String cookie = http(web + "/api/login", "{\"username\": \"server\", \"password\": \"monitor\"}", null)
                .headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
        // The timeout check is a strict greater-than, so at least a millisecond must pass for a
        // zero timeout to expire the session.
        Thread.sleep(5);
        assertTrue(http(web + "/admin", null, cookie).body().contains("adm.login.pass"));

        host.run("join Steve");
        host.stop();
        // After stop the port refuses connections, which the HTTP client reports as an
        // IOException.
        assertThrows(IOException.class, () -> http(web + "/", null, null));
        // Any thread started since the snapshot that is not a daemon must have ended.
        TestSupport.await(() -> Thread.getAllStackTraces().keySet().stream().allMatch(t -> t.isDaemon() || threadsBefore.contains(t)));
        List<JsonElement> saved = JsonParser.parseString(Files.readString(DATA)).getAsJsonArray().asList();
        // The last saved sample is a live one with real memory figures, not a downtime filler.
        assertTrue(saved.get(saved.size() - 1).getAsJsonObject().get("ramTotalMB").getAsDouble() > 0);
        assertEquals(1, JsonParser.parseString(Files.readString(PLAYTIME)).getAsJsonObject().size());
    }

    @Test
    void yesterdaysPlayTimeCountsOnlyADayThatWasYesterday() throws Exception {
        String web = TestSupport.configure("\"updateIntervalSeconds\": 1");
        // Both stored days began 72000 ticks (3600 s) below the players' current totals.
        Map<String, Object> alex = Map.of("date", LocalDate.now().minusDays(1).toString(), "startOfDayTicks", -72000);
        Map<String, Object> steve = Map.of("date", LocalDate.now().minusDays(2).toString(), "startOfDayTicks", -72000);
        Files.writeString(PLAYTIME, new Gson().toJson(Map.of(uuid("Alex"), alex, uuid("Steve"), steve)));
        Main host = new Main();
        host.start();
        host.run("join Alex");
        host.run("join Steve");
        TestSupport.await(() -> json(web + "/api/data").getAsJsonObject("latest").getAsJsonArray("playerList").size() == 2);
        for (JsonElement player : json(web + "/api/data").getAsJsonObject("latest").getAsJsonArray("playerList")) {
            String name = player.getAsJsonObject().get("name").getAsString();
            // Alex's stored day was yesterday, so its 3600 s count; Steve's was two days ago, so
            // his yesterday is 0.
            assertEquals(name.equals("Alex") ? 3600 : 0, player.getAsJsonObject().get("playtimeYesterday").getAsLong(), name);
        }
        host.stop();
    }

    @Test
    void anEmptyOrMalformedConfigFallsBackToTheDefaultsAndIsRewritten() throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // An empty file and a port of the wrong type both fall back to 8080 and get the defaults
        // written back.
        for (String broken : List.of("", "{\"webServerPort\": \"x\"}")) {
            Files.writeString(CONFIG, broken);
            assertEquals(8080, ServerMonitorConfig.load().webServerPort);
            assertTrue(Files.readString(CONFIG).contains("\"adminUsername\": \"server\""));
        }
    }

    private static UUID uuid(String name) {
        // The name-based UUID that offline-mode Minecraft gives a player, so these keys match the
        // joined players.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
