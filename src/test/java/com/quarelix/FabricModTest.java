/*
 * Drives one dedicated-server host, started once for the whole class, through its console and its
 * web port: stats commands, player tracking, the interval and feature settings, the language, and
 * the dashboard and admin endpoints. The host and the config file are shared by all tests, so the
 * tests that slow ticks, change the interval or switch language put them back afterwards. Checks
 * on collected figures go through TestSupport.await, because samples arrive on the collection
 * timer rather than when a command returns.
 */
package com.quarelix;

import static com.quarelix.TestSupport.CONFIG;
import static com.quarelix.TestSupport.http;
import static com.quarelix.TestSupport.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.server.Main;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod as the dedicated-server stand-in loads it from fabric.mod.json, with its console and web port. */
class FabricModTest {
    private static final Main HOST = new Main();
    private static String web;

    @BeforeAll
    static void start() throws Exception {
        // A 1-second interval keeps the waits below short.
        web = TestSupport.configure("\"updateIntervalSeconds\": 1");
        HOST.start();
        // Blocks until the first sample exists, since before it the overview reports no data.
        TestSupport.await(() -> !HOST.run("servermonitor overview").contains("No data"));
    }

    @AfterAll
    static void stop() {
        HOST.stop();
    }

    private static int historySize() throws Exception {
        return json(web + "/api/data").getAsJsonArray("history").size();
    }

    @Test
    void overviewAndSingleStatsShowTheCollectedFigures() {
        String overview = HOST.run("servermonitor overview");
        // The 20 in the pattern is the host's player limit, which /api/data also reports as
        // maxPlayers.
        assertTrue(overview.matches("(?s)\\[ServerMonitor] Overview:\n TPS: [\\d.]+ \\| CPU: \\d+% \\| RAM: \\d+%\n"
                + " Disk: [\\d.]+% \\| Players: \\d+/20 \\| Uptime: \\d+.*"), overview);
        Map<String, String> replies = Map.of("tps", "TPS: [\\d.]+", "cpu", "CPU: [\\d.]+%", "ram", "RAM: [\\d.]+% \\(\\d+/\\d+ MB\\)",
                "storage", "Disk: [\\d.]+% \\([\\d.]+ GB Free\\)", "players", "Players: \\d+ / 20", "uptime", "Uptime: \\d+.*");
        replies.forEach((stat, reply) -> assertTrue(HOST.run("servermonitor " + stat).matches("\\[ServerMonitor] " + reply + "\n"), stat));
    }

    @Test
    void tpsFollowsTheServersTickTimes() throws Exception {
        // The lag goes back to 0 in finally, so later tests on the same host see normal tick times
        // even when the wait fails.
        HOST.run("lag 200");
        try {
            TestSupport.await(() -> json(web + "/api/data").getAsJsonObject("latest").get("tps").getAsDouble() < 15);
        } finally {
            HOST.run("lag 0");
        }
    }

    @Test
    void joinedPlayersAreCollectedWithPingPositionAndPlayTime() throws Exception {
        HOST.run("join Steve 42");
        HOST.run("move Steve 10.5 64 -20.5");
        TestSupport.await(() -> HOST.run("servermonitor players").contains("Players: 1 / 20"));
        TestSupport.await(() -> json(web + "/api/data").getAsJsonObject("latest").getAsJsonArray("playerList").get(0)
                .getAsJsonObject().get("playtimeTotal").getAsInt() >= 1);
        JsonObject steve = json(web + "/api/data").getAsJsonObject("latest").getAsJsonArray("playerList").get(0).getAsJsonObject();
        assertEquals("Steve", steve.get("name").getAsString());
        // Coordinates come back floored: 10.5 gives 10 and -20.5 gives -21, where truncation would
        // give -20.
        assertEquals(List.of(42, 10, 64, -21), List.of(steve.get("ping").getAsInt(), steve.get("x").getAsInt(), steve.get("y").getAsInt(), steve.get("z").getAsInt()));
        assertFalse(steve.get("isAfk").getAsBoolean());
        HOST.run("leave Steve");
        TestSupport.await(() -> HOST.run("servermonitor players").contains("Players: 0 / 20"));
    }

    @Test
    void intervalIsSavedAndCollectionRestartsAtTheNewRate() throws Exception {
        assertEquals("Interval updated to 600s\n", HOST.run("servermonitor interval 600"));
        assertTrue(Files.readString(CONFIG).contains("\"updateIntervalSeconds\": 600"));
        // The pause lets any sample already due under the 1-second rate land before counting, so
        // the next 2.5 s can only see samples at the new rate.
        Thread.sleep(300);
        int before = historySize();
        Thread.sleep(2500);
        // At 600 s no sample may arrive within 2.5 s; switching back to 1 s must then add at least
        // two.
        assertEquals(before, historySize());
        HOST.run("servermonitor interval 1");
        TestSupport.await(() -> historySize() >= before + 2);
    }

    @Test
    void configOpensAFeatureToEveryoneAndSuggestsFeatures() throws Exception {
        assertEquals("tps\n", HOST.run("servermonitor config t?"));
        assertEquals("Feature tps is now: Everyone (open)\n", HOST.run("servermonitor config tps open"));
        assertTrue(Files.readString(CONFIG).contains("\"tpsAdminOnly\": false"));
        // Alex, a plain player, can run tps only because the config step above opened it.
        assertTrue(HOST.run("as Alex servermonitor tps").startsWith("[ServerMonitor] TPS: "));
    }

    @Test
    void refusesBadArgumentsAndHidesAdminFeaturesFromPlayers() {
        // The interval accepts 1 to 600 inclusive; both outer values are refused with the integer
        // bound message.
        assertEquals("Integer must not be less than 1, found 0\n", HOST.run("servermonitor interval 0"));
        assertEquals("Integer must not be more than 600, found 601\n", HOST.run("servermonitor interval 601"));
        assertEquals("Unknown feature: foo\n", HOST.run("servermonitor config foo open"));
        // Admin-only nodes are hidden from players, so the dispatcher treats them as unknown
        // rather than refusing them.
        assertTrue(HOST.run("as Alex servermonitor cpu").startsWith("Unknown or incomplete command"));
        assertTrue(HOST.run("as Alex servermonitor interval 5").startsWith("Unknown or incomplete command"));
        assertFalse(HOST.run("as Alex servermonitor ?").matches("(?s).*(cpu|interval|config).*"));
    }

    @Test
    void textsFollowTheConfiguredLanguage() throws Exception {
        String english = Files.readString(CONFIG);
        // Only the file changes, with no reload command, so the new texts must come from it when
        // used; finally restores English for the other tests.
        Files.writeString(CONFIG, english.replace("\"language\": \"en\"", "\"language\": \"de\""));
        try {
            assertTrue(HOST.run("servermonitor players").startsWith("[ServerMonitor] Spieler: "));
            assertEquals("Admin Anmeldung", json(web + "/api/config").getAsJsonObject("texts").get("adm.login.title").getAsString());
        } finally {
            Files.writeString(CONFIG, english);
        }
    }

    @Test
    void dashboardServesItsPageLayoutAndData() throws Exception {
        assertTrue(http(web + "/", null, null).body().contains("data-t=\"web.loading\""));
        JsonObject config = json(web + "/api/config");
        // The default layout holds 32 slots.
        assertEquals(32, config.getAsJsonArray("layout").size());
        JsonObject data = json(web + "/api/data");
        assertEquals(20, data.getAsJsonObject("latest").get("maxPlayers").getAsInt());
        assertFalse(data.getAsJsonArray("history").isEmpty());
    }

    @Test
    void adminLoginSavesTheLayoutAndLogoutEndsTheSession() throws Exception {
        // A full 32-slot layout with one widget in slot 5, plus one widget setting, forms the body
        // saved below.
        List<String> layout = new ArrayList<>(Collections.nCopies(32, "empty"));
        layout.set(5, "player_list");
        String save = new Gson().toJson(Map.of("dashboardLayout", layout, "widgetConfigs", Map.of("custom_graph", Map.of("tps", false))));
        HttpResponse<String> wrong = http(web + "/api/login", "{\"username\": \"server\", \"password\": \"wrong\"}", null);
        assertEquals(401, wrong.statusCode());
        assertTrue(wrong.headers().firstValue("Set-Cookie").isEmpty());
        assertEquals(401, http(web + "/api/layout", save, null).statusCode());

        HttpResponse<String> login = http(web + "/api/login", "{\"username\": \"server\", \"password\": \"monitor\"}", null);
        // Only the session=token pair before the first semicolon is sent back as the cookie.
        String cookie = login.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
        assertTrue(http(web + "/admin", null, cookie).body().contains("adm.grid.title"));
        assertEquals(200, http(web + "/api/layout", save, cookie).statusCode());
        JsonObject config = json(web + "/api/config");
        assertEquals("player_list", config.getAsJsonArray("layout").get(5).getAsString());
        assertFalse(config.getAsJsonObject("widgetConfigs").getAsJsonObject("custom_graph").get("tps").getAsBoolean());
        assertTrue(Files.readString(CONFIG).contains("\"player_list\""));

        http(web + "/api/logout", "", cookie);
        // After logout the same cookie gets the login page and a 401 again.
        assertTrue(http(web + "/admin", null, cookie).body().contains("adm.login.pass"));
        assertEquals(401, http(web + "/api/layout", save, cookie).statusCode());
    }
}
