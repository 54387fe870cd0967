/*
 * Holds the mod's settings as public fields that Gson maps to and from
 * config/servermonitor/config.json, and defines the data directory that ServerDataManager writes
 * into. load reads the file and repairs an absent or null layout, widget map and language. When
 * the file is missing, empty or unparseable, load builds a default instance and writes it back
 * over the file. The per-command admin flags are read and set by command name, and the setter
 * saves the whole config at once.
 */
package com.quarelix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerMonitorConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Relative paths resolve against the process's working directory.
     */
    private static final Path CONFIG_PATH = Paths.get("config", "servermonitor", "config.json");
    public static final Path DATA_DIR = Paths.get("config", "servermonitor", "data");

    /**
     * ServerMonitorLocale treats any value it has no table for as en.
     */
    public String language = "en"; // Default language (en or de)

    public boolean webServerEnabled = true;
    public int webServerPort = 8080;
    public String webServerHost = "0.0.0.0"; // Binds to all interfaces by default
    public String adminUsername = "server";
    public String adminPassword = "monitor";
    public int sessionTimeoutMinutes = 30; // Auto logout time
    public int updateIntervalSeconds = 5;

    // Command Permissions: true = OP (Admin) only, false = Open for all players
    public boolean overviewAdminOnly = true;
    public boolean tpsAdminOnly = true;
    public boolean cpuAdminOnly = true;
    public boolean ramAdminOnly = true;
    public boolean storageAdminOnly = true;
    public boolean playersAdminOnly = true;
    public boolean uptimeAdminOnly = true;

    // Dashboard Layout: 4x8 Grid (32 items)
    public List<String> dashboardLayout = new ArrayList<>();
    public Map<String, Map<String, Boolean>> widgetConfigs = new HashMap<>();

    /**
     * Gson uses this no-arg constructor before applying JSON fields, so any values present in the
     * file replace these defaults. The eight named widgets are followed by 24 "empty" fillers.
     */
    public ServerMonitorConfig() {
        if (dashboardLayout.isEmpty()) {
            dashboardLayout.add("tps_card");
            dashboardLayout.add("cpu_card");
            dashboardLayout.add("ram_card");
            dashboardLayout.add("players_card");
            dashboardLayout.add("uptime_card");
            dashboardLayout.add("custom_graph");
            dashboardLayout.add("storage_pie");
            dashboardLayout.add("storage_graph");
            while (dashboardLayout.size() < 32) {
                dashboardLayout.add("empty");
            }
        }
        if (!widgetConfigs.containsKey("custom_graph")) {
            Map<String, Boolean> defaults = new HashMap<>();
            defaults.put("tps", true);
            defaults.put("cpu", true);
            defaults.put("ram", true);
            defaults.put("players", true);
            widgetConfigs.put("custom_graph", defaults);
        }
    }

    /**
     * Repairs made here are returned but not written back to the file. An existing custom_graph
     * entry is kept as it is, even if some of its keys are missing.
     */
    public static ServerMonitorConfig load() {
        try {
            if (Files.exists(CONFIG_PATH)) {
                ServerMonitorConfig config = GSON.fromJson(Files.readString(CONFIG_PATH), ServerMonitorConfig.class);
                // An empty file parses to null and counts as unreadable.
                if (config == null) throw new IOException("Empty config file");
                if (config.dashboardLayout == null) config.dashboardLayout = new ArrayList<>();
                while (config.dashboardLayout.size() < 32) {
                    config.dashboardLayout.add("empty");
                }
                if (config.widgetConfigs == null) config.widgetConfigs = new HashMap<>();
                if (!config.widgetConfigs.containsKey("custom_graph")) {
                    Map<String, Boolean> defaults = new HashMap<>();
                    defaults.put("tps", true);
                    defaults.put("cpu", true);
                    defaults.put("ram", true);
                    defaults.put("players", true);
                    config.widgetConfigs.put("custom_graph", defaults);
                }
                if (config.language == null) config.language = "en";
                return config;
            }
        } catch (IOException | JsonParseException e) {
            MainMod.LOGGER.error("Failed to load config", e);
        }
        // Reached when the file is absent or failed to load; the save replaces an unreadable file
        // with these defaults.
        ServerMonitorConfig config = new ServerMonitorConfig();
        config.save();
        return config;
    }

    /**
     * Failures are only logged, so callers cannot tell whether the write succeeded.
     */
    public void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(this));
        } catch (IOException e) {
            MainMod.LOGGER.error("Failed to save config", e);
        }
    }

    /**
     * Matching ignores case, and an unknown command name counts as admin-only.
     */
    public boolean isCommandAdminOnly(String command) {
        return switch (command.toLowerCase()) {
            case "overview" -> overviewAdminOnly;
            case "tps" -> tpsAdminOnly;
            case "cpu" -> cpuAdminOnly;
            case "ram" -> ramAdminOnly;
            case "storage" -> storageAdminOnly;
            case "players" -> playersAdminOnly;
            case "uptime" -> uptimeAdminOnly;
            default -> true;
        };
    }

    /**
     * An unknown name changes no flag, but save still runs and rewrites the file.
     */
    public void setCommandAdminOnly(String command, boolean val) {
        switch (command.toLowerCase()) {
            case "overview" -> overviewAdminOnly = val;
            case "tps" -> tpsAdminOnly = val;
            case "cpu" -> cpuAdminOnly = val;
            case "ram" -> ramAdminOnly = val;
            case "storage" -> storageAdminOnly = val;
            case "players" -> playersAdminOnly = val;
            case "uptime" -> uptimeAdminOnly = val;
        }
        save();
    }
}
