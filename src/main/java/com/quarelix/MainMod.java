/*
 * Collects server health and player statistics on a background scheduler and exposes them through
 * chat commands and a web service. Once the server starts, the monitoring task samples TPS, CPU,
 * memory, disk, uptime and per-player details at the configured interval, and hands each
 * ServerStats snapshot to the data manager that the web service also reads. Join and disconnect
 * events keep the session start times and AFK positions that collection reads. PlaytimeTracker
 * keeps per-day playtime baselines persisted as JSON. On stop, the schedulers are shut down before
 * data and playtime are saved, and a second scheduler saves both every five minutes while the
 * server runs.
 */
package com.quarelix;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.io.Reader;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3468;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainMod implements ModInitializer {
    public static final String MOD_ID = "servermonitor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static final Gson GSON = new Gson();

    /**
     * Static so that the lifecycle and command lambdas share the one instance created in
     * onInitialize; the interval command changes it and saves it.
     */
    private static ServerMonitorConfig config;
    private static WebServerService webServer;
    private static ServerDataManager dataManager;
    /**
     * Set when the server starts; collectData returns at once while it is still null.
     */
    private static MinecraftServer serverInstance;
    private static PlaytimeTracker playtimeTracker;

    /**
     * Replaced each time startMonitoringTask runs, so the interval command can restart collection
     * with a new period.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledExecutorService saveScheduler;
    /**
     * Join time in milliseconds per player UUID, read by collectData to compute session length and
     * removed on disconnect. A ConcurrentHashMap because the collection thread reads it while
     * server events write it.
     */
    private final Map<UUID, Long> sessionStartTimes = new ConcurrentHashMap<>();

    // AFK System
    private static final long AFK_THRESHOLD_MS = 60 * 1000; // 1 minute
    /**
     * Per-player last known position and the time it last changed; a player counts as AFK once the
     * position has stayed within the movement tolerance for longer than AFK_THRESHOLD_MS.
     */
    private final Map<UUID, AFKState> afkStates = new ConcurrentHashMap<>();

    /**
     * Mutable state updated in place by collectData; lastMoveTime is System.currentTimeMillis at
     * the last detected movement.
     */
    private static class AFKState {
        double lastX, lastY, lastZ;
        long lastMoveTime;
    }

    @Override
    public void onInitialize() {
        LOGGER.info("Server Monitor initializing...");

        // The config must load first because the data manager and the web service are both built
        // from it.
        config = ServerMonitorConfig.load();
        dataManager = new ServerDataManager(config);
        playtimeTracker = new PlaytimeTracker();
        webServer = new WebServerService(dataManager, config);

        // Collection starts here rather than in onInitialize because collectData needs the server
        // instance stored on the line before.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            serverInstance = server;
            startMonitoringTask();
            webServer.start();
        });

        // The schedulers are shut down before the final save so no collection or periodic save
        // runs during or after shutdown.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            if (scheduler != null) scheduler.shutdown();
            if (saveScheduler != null) saveScheduler.shutdown();
            webServer.stop();
            dataManager.saveData();
            playtimeTracker.save();
        });

        // Periodic saving begins only once the server has fully started, and the first save runs
        // five minutes later.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            saveScheduler = Executors.newSingleThreadScheduledExecutor();
            saveScheduler.scheduleAtFixedRate(() -> {
                dataManager.saveData();
                playtimeTracker.save();
            }, 5, 5, TimeUnit.MINUTES);
        });

        // Seeds the AFK state at the join position, so a newly joined player is not AFK until a
        // minute passes without moving. Also creates the player's daily playtime record or rolls
        // it over to today.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            sessionStartTimes.put(handler.method_32311().method_5667(), System.currentTimeMillis());
            playtimeTracker.updatePlayer(handler.method_32311());
            AFKState state = new AFKState();
            state.lastX = handler.method_32311().method_23317();
            state.lastY = handler.method_32311().method_23318();
            state.lastZ = handler.method_32311().method_23321();
            state.lastMoveTime = System.currentTimeMillis();
            afkStates.put(handler.method_32311().method_5667(), state);
        });

        // Updates playtime once more before the player leaves, so the daily record holds the final
        // total.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            sessionStartTimes.remove(handler.method_32311().method_5667());
            afkStates.remove(handler.method_32311().method_5667());
            playtimeTracker.updatePlayer(handler.method_32311());
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            registerCommands(dispatcher);
        });
    }

    private void startMonitoringTask() {
        // Shuts down any running scheduler first, so that after an interval change only one
        // collection task runs.
        if (scheduler != null && !scheduler.isShutdown()) scheduler.shutdown();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // An initial delay of 0 gives a first snapshot immediately; the period comes from
        // config.updateIntervalSeconds.
        scheduler.scheduleAtFixedRate(this::collectData, 0, config.updateIntervalSeconds, TimeUnit.SECONDS);
    }

    /**
     * Builds one ServerStats snapshot and hands it to the data manager. Every exception is caught
     * and logged, because an exception escaping a scheduleAtFixedRate task would suppress all
     * later runs.
     */
    private void collectData() {
        if (serverInstance == null) return;
        try {
            double tps = calculateTPS(serverInstance);
            double cpu = getCPUUsage();

            Runtime rt = Runtime.getRuntime();
            long maxMem = rt.maxMemory();
            long reallyUsed = rt.totalMemory() - rt.freeMemory();
            // Percent of the maximum heap rather than the currently allocated heap; for example, 1
            // GiB used of a 4 GiB max gives 25.0.
            double ramPercent = reallyUsed * 100.0 / maxMem;

            // Measures the file store holding the working directory; used space counts everything
            // not usable by this process.
            FileStore fs = Files.getFileStore(Paths.get("."));
            long totalSpace = fs.getTotalSpace();
            long usedSpace = totalSpace - fs.getUsableSpace();
            double storagePercent = (double) usedSpace * 100 / totalSpace;

            // JVM uptime, truncated to whole seconds.
            long uptimeSec = ManagementFactory.getRuntimeMXBean().getUptime() / 1000;

            int playerCount = 0;
            int maxPlayers = 0;
            List<ServerStats.PlayerDetail> playerList = new ArrayList<>();

            // Players are listed only when method_3760 returns non-null; otherwise both counts
            // stay 0 and the list stays empty.
            if (serverInstance.method_3760() != null) {
                playerCount = serverInstance.method_3788();
                maxPlayers = serverInstance.method_3802();

                for (class_3222 p : serverInstance.method_3760().method_14571()) {
                    // Updating first ensures the daily record exists and is rolled over to today
                    // before getStats reads it below.
                    playtimeTracker.updatePlayer(p);

                    // A cumulative statistic read from the player and treated as ticks; dividing
                    // by 20 gives seconds, so 72000 ticks become 3600 seconds.
                    long totalTicks = p.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15417));
                    long totalSeconds = totalTicks / 20;

                    // A player without a recorded join time defaults to the current time, which
                    // gives a session of 0.
                    long sessionMillis = System.currentTimeMillis() - sessionStartTimes.getOrDefault(p.method_5667(), System.currentTimeMillis());
                    long sessionSeconds = sessionMillis / 1000;

                    PlaytimeTracker.DailyStats ds = playtimeTracker.getStats(p.method_5667());
                    // Playtime since the start-of-day baseline: a total of 130000 with a baseline
                    // of 122000 gives 8000 ticks, or 400 seconds. It is clamped to 0 below in case
                    // the total is lower than the baseline.
                    long todaySeconds = (totalTicks - ds.startOfDayTicks) / 20;
                    long yesterdaySeconds = ds.yesterdayTicks / 20;

                    // Creates an AFK state for a player who is online without one, treating them
                    // as having just moved.
                    AFKState afk = afkStates.computeIfAbsent(p.method_5667(), k -> {
                        AFKState s = new AFKState();
                        s.lastX = p.method_23317(); s.lastY = p.method_23318(); s.lastZ = p.method_23321();
                        s.lastMoveTime = System.currentTimeMillis();
                        return s;
                    });

                    double distSq = Math.pow(p.method_23317() - afk.lastX, 2) + Math.pow(p.method_23318() - afk.lastY, 2) + Math.pow(p.method_23321() - afk.lastZ, 2);
                    // Comparing squared distance avoids a square root: 0.0025 is a movement of
                    // 0.05 units, so smaller jitter does not reset the AFK timer.
                    if (distSq > 0.0025) {
                        afk.lastX = p.method_23317(); afk.lastY = p.method_23318(); afk.lastZ = p.method_23321();
                        afk.lastMoveTime = System.currentTimeMillis();
                    }
                    // A last move 61000 ms ago exceeds the 60000 ms threshold and marks the player
                    // AFK; exactly 60000 ms does not.
                    boolean isAfk = (System.currentTimeMillis() - afk.lastMoveTime) > AFK_THRESHOLD_MS;

                    playerList.add(new ServerStats.PlayerDetail(
                            p.method_5820(),
                            getPing(p),
                            p.method_31477(), p.method_31478(), p.method_31479(),
                            totalSeconds,
                            sessionSeconds,
                            Math.max(0, todaySeconds),
                            Math.max(0, yesterdaySeconds),
                            isAfk
                    ));
                }
            }

            // Memory is converted from bytes to MB by dividing by 1048576, and storage to GB by
            // dividing by 1073741824.
            ServerStats stats = new ServerStats(
                    System.currentTimeMillis(),
                    tps, cpu, ramPercent, reallyUsed/1048576.0, maxMem/1048576.0,
                    storagePercent, usedSpace/1073741824.0, totalSpace/1073741824.0,
                    playerCount, maxPlayers, uptimeSec,
                    playerList
            );
            dataManager.addStat(stats);
        } catch (Exception e) {
            LOGGER.error("Error collecting stats", e);
        }
    }

    /**
     * Looks for a field named latency on field_13987, walking up the superclasses until it is
     * found. Returns 0 when field_13987 is null, when no class in the hierarchy declares the
     * field, or when reflection fails.
     */
    private int getPing(class_3222 player) {
        try {
            if (player.field_13987 == null) return 0;
            Object handler = player.field_13987;
            Class<?> clazz = handler.getClass();
            while (clazz != null) {
                try {
                    Field field = clazz.getDeclaredField("latency");
                    field.setAccessible(true);
                    return field.getInt(handler);
                } catch (NoSuchFieldException e) {
                    clazz = clazz.getSuperclass();
                }
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Averages the server's recorded tick durations, read by reflection: named candidates are
     * tried first, then the long[] search. Values are treated as nanoseconds, so an average of
     * 25,000,000 becomes 25 ms and 40 TPS, which is capped to 20, while 62.5 ms gives 16. All-zero
     * durations give infinity, which the cap also turns into 20. Returns 20.0 when no field is
     * found, the array is empty, or an error occurs.
     */
    private double calculateTPS(MinecraftServer server) {
        try {
            Field tickTimesField = null;
            String[] possibleNames = {"tickTimes", "recentTickTimes", "lastTickTimes", "tickTimes50", "f_129753_"};
            for (String fieldName : possibleNames) {
                try {
                    tickTimesField = MinecraftServer.class.getDeclaredField(fieldName);
                    tickTimesField.setAccessible(true);
                    break;
                } catch (NoSuchFieldException ignored) {}
            }
            // In production the fields carry intermediary names, so the one long[] field is then
            // found by its type.
            for (Field field : MinecraftServer.class.getDeclaredFields()) {
                // Takes only the first long[] field, and only if no named candidate matched.
                if (tickTimesField == null && field.getType() == long[].class) {
                    tickTimesField = field;
                    tickTimesField.setAccessible(true);
                }
            }

            if (tickTimesField != null) {
                long[] tickTimes = (long[]) tickTimesField.get(server);
                if (tickTimes != null && tickTimes.length > 0) {
                    long sum = 0;
                    for (long t : tickTimes) sum += t;
                    double avgTickMs = (double) sum / tickTimes.length * 1.0E-6;
                    return Math.min(20.0, 1000.0 / avgTickMs);
                }
            }
            return 20.0;
        } catch (Exception e) {
            return 20.0;
        }
    }

    /**
     * Returns process CPU load as a percentage when the JVM exposes it; a negative value means it
     * is unavailable. In that case it falls back to the system load average per processor, so 2.0
     * on 4 processors gives 50.0. Returns 0.0 when neither value is available or an error occurs.
     */
    private double getCPUUsage() {
        try {
            OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
            if (osBean instanceof com.sun.management.OperatingSystemMXBean sunBean) {
                double load = sunBean.getProcessCpuLoad();
                if (load >= 0) return load * 100.0;
            }
            double sysLoad = osBean.getSystemLoadAverage();
            return sysLoad >= 0 ? (sysLoad / osBean.getAvailableProcessors()) * 100.0 : 0.0;
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Registers /servermonitor with one subcommand per statistic, each gated by checkPerm, plus
     * interval and config, which always require method_9259(2).
     */
    private void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("servermonitor");

        root.then(class_2170.method_9247("overview")
                .requires(s -> checkPerm(s, "overview"))
                .executes(this::cmdOverview));

        root.then(class_2170.method_9247("tps").requires(s -> checkPerm(s, "tps")).executes((ctx) -> showSingleStat(ctx, "tps")));
        root.then(class_2170.method_9247("cpu").requires(s -> checkPerm(s, "cpu")).executes((ctx) -> showSingleStat(ctx, "cpu")));
        root.then(class_2170.method_9247("ram").requires(s -> checkPerm(s, "ram")).executes((ctx) -> showSingleStat(ctx, "ram")));
        root.then(class_2170.method_9247("storage").requires(s -> checkPerm(s, "storage")).executes((ctx) -> showSingleStat(ctx, "storage")));
        root.then(class_2170.method_9247("players").requires(s -> checkPerm(s, "players")).executes((ctx) -> showSingleStat(ctx, "players")));
        root.then(class_2170.method_9247("uptime").requires(s -> checkPerm(s, "uptime")).executes((ctx) -> showSingleStat(ctx, "uptime")));

        // The argument type enforces the bounds of 1 to 600 seconds before the handler runs.
        root.then(class_2170.method_9247("interval")
                .requires(s -> s.method_9259(2))
                .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 600))
                        .executes(ctx -> {
                            int sec = IntegerArgumentType.getInteger(ctx, "seconds");
                            config.updateIntervalSeconds = sec;
                            // The config is saved first, then the scheduler restarts so the new
                            // period applies at once.
                            config.save();
                            startMonitoringTask();
                            ctx.getSource().method_9226(() -> class_2561.method_43470(ServerMonitorLocale.fmt("cmd.interval_update", sec)), true);
                            return 1;
                        })));

        // These are only suggestions; setFeaturePerm checks against the same list because a word
        // argument accepts any word.
        SuggestionProvider<class_2168> features = (ctx, builder) ->
                class_2172.method_9265(List.of("overview", "tps", "cpu", "ram", "storage", "players", "uptime"), builder);

        LiteralArgumentBuilder<class_2168> configNode = class_2170.method_9247("config")
                .requires(s -> s.method_9259(2));

        // config <feature> priv makes the feature admin-only, and config <feature> open makes it
        // open again.
        configNode.then(class_2170.method_9244("feature", StringArgumentType.word())
                .suggests(features)
                .then(class_2170.method_9247("priv").executes(ctx -> setFeaturePerm(ctx, true)))
                .then(class_2170.method_9247("open").executes(ctx -> setFeaturePerm(ctx, false))));

        root.then(configNode);

        dispatcher.register(root);
    }

    /**
     * A feature is open to every source unless it is configured admin-only, in which case the same
     * method_9259(2) check used by interval and config must pass.
     */
    private boolean checkPerm(class_2168 source, String cmd) {
        return !config.isCommandAdminOnly(cmd) || source.method_9259(2);
    }

    /**
     * Prints two lines from the latest snapshot, coloured green, yellow or red by threshold: TPS
     * at 18 and 15, CPU at 50 and 80, RAM at 75 and 90. Returns 0 with an error message when no
     * snapshot exists yet.
     */
    private int cmdOverview(CommandContext<class_2168> context) {
        ServerStats stats = dataManager.getLatest();
        if (stats == null) {
            context.getSource().method_9213(class_2561.method_43470(ServerMonitorLocale.get("cmd.no_data")));
            return 0;
        }
        class_2168 s = context.getSource();
        String sep = "§8 | §r";
        String prefix = ServerMonitorLocale.get("cmd.prefix");

        String tpsC = stats.tps() >= 18 ? "§a" : (stats.tps() >= 15 ? "§e" : "§c");
        String cpuC = stats.cpuLoad() < 50 ? "§a" : (stats.cpuLoad() < 80 ? "§e" : "§c");
        String ramC = stats.ramUsagePercent() < 75 ? "§a" : (stats.ramUsagePercent() < 90 ? "§e" : "§c");

        s.method_9226(() -> class_2561.method_43470(prefix + ServerMonitorLocale.get("cmd.overview")), false);
        s.method_9226(() -> class_2561.method_43470(String.format(" §7%s: %s%.1f§r%s%s: %s%.0f%%§r%s%s: %s%.0f%%",
                ServerMonitorLocale.get("cmd.tps"), tpsC, stats.tps(), sep,
                ServerMonitorLocale.get("cmd.cpu"), cpuC, stats.cpuLoad(), sep,
                ServerMonitorLocale.get("cmd.ram"), ramC, stats.ramUsagePercent())), false);

        s.method_9226(() -> class_2561.method_43470(String.format(" §7%s: §b%.1f%%§r%s%s: §f%d/%d%s%s: §f%s",
                ServerMonitorLocale.get("cmd.storage"), stats.storageUsagePercent(), sep,
                ServerMonitorLocale.get("cmd.players"), stats.onlinePlayers(), stats.maxPlayers(), sep,
                ServerMonitorLocale.get("cmd.uptime"), formatDuration(stats.uptimeSeconds()))), false);
        return 1;
    }

    /**
     * Prints one statistic of the latest snapshot. Its CPU thresholds are 60 and 85, RAM uses only
     * two colours, and storage shows free space as total minus used GB. An unrecognised type
     * prints the cmd.unknown text.
     */
    private int showSingleStat(CommandContext<class_2168> context, String type) {
        ServerStats stats = dataManager.getLatest();
        if (stats == null) {
            context.getSource().method_9213(class_2561.method_43470(ServerMonitorLocale.get("cmd.no_data")));
            return 0;
        }

        String prefix = ServerMonitorLocale.get("cmd.prefix");
        String output = switch (type) {
            case "tps" -> String.format("§7%s: %s%.2f", ServerMonitorLocale.get("cmd.tps"), stats.tps() >= 18 ? "§a" : (stats.tps() >= 15 ? "§e" : "§c"), stats.tps());
            case "cpu" -> String.format("§7%s: %s%.1f%%", ServerMonitorLocale.get("cmd.cpu"), stats.cpuLoad() < 60 ? "§a" : (stats.cpuLoad() < 85 ? "§e" : "§c"), stats.cpuLoad());
            case "ram" -> String.format("§7%s: %s%.1f%% §7(%.0f/%.0f MB)", ServerMonitorLocale.get("cmd.ram"), stats.ramUsagePercent() < 75 ? "§a" : "§e", stats.ramUsagePercent(), stats.ramUsedMB(), stats.ramTotalMB());
            case "storage" -> String.format("§7%s: §b%.1f%% §7(%.1f %s)", ServerMonitorLocale.get("cmd.storage"), stats.storageUsagePercent(), (stats.storageTotalGB() - stats.storageUsedGB()), ServerMonitorLocale.get("cmd.gb_free"));
            case "players" -> String.format("§7%s: §f%d §7/ §f%d", ServerMonitorLocale.get("cmd.players"), stats.onlinePlayers(), stats.maxPlayers());
            case "uptime" -> String.format("§7%s: §f%s", ServerMonitorLocale.get("cmd.uptime"), formatDuration(stats.uptimeSeconds()));
            default -> ServerMonitorLocale.get("cmd.unknown");
        };
        context.getSource().method_9226(() -> class_2561.method_43470(prefix + output), false);
        return 1;
    }

    /**
     * Rejects any feature outside the seven known names before changing the config, so unknown
     * names never reach it.
     */
    private int setFeaturePerm(CommandContext<class_2168> ctx, boolean priv) {
        String feature = StringArgumentType.getString(ctx, "feature");
        if (!List.of("overview", "tps", "cpu", "ram", "storage", "players", "uptime").contains(feature)) {
            ctx.getSource().method_9213(class_2561.method_43470("§cUnknown feature: " + feature));
            return 0;
        }
        config.setCommandAdminOnly(feature, priv);
        String state = priv ? ServerMonitorLocale.get("cmd.perm_priv") : ServerMonitorLocale.get("cmd.perm_open");
        ctx.getSource().method_9226(() -> class_2561.method_43470(ServerMonitorLocale.fmt("cmd.config_update", feature, state)), true);
        return 1;
    }

    /**
     * Under a minute, only seconds are shown (45 gives 45s). With hours present, seconds are
     * dropped (3725 gives 1h 2m). Otherwise minutes and seconds are shown (125 gives 2m 5s).
     */
    private String formatDuration(long seconds) {
        if (seconds < 60) return seconds + "s";
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        if (h > 0) return h + "h " + m + "m";
        return m + "m " + (seconds % 60) + "s";
    }

    /**
     * Keeps per-player, per-calendar-day playtime baselines in memory and in playtime_tracker.json
     * under the data directory. The file is read once at construction and written by save() from
     * the stop handler and the five-minute saver.
     */
    public static class PlaytimeTracker {
        private static final Path FILE = ServerMonitorConfig.DATA_DIR.resolve("playtime_tracker.json");
        /**
         * A ConcurrentHashMap so that compute is atomic per player, since updatePlayer runs from
         * both server events and the collection thread.
         */
        private Map<UUID, DailyStats> data = new ConcurrentHashMap<>();
        /**
         * date is the local ISO date on which startOfDayTicks was taken; startOfDayTicks and
         * yesterdayTicks hold statistic values in ticks.
         */
        public static class DailyStats { String date; long startOfDayTicks; long yesterdayTicks; long lastSeenTotal; }
        public PlaytimeTracker() {
            if (Files.exists(FILE)) {
                try (Reader r = Files.newBufferedReader(FILE)) {
                    Type type = new TypeToken<ConcurrentHashMap<UUID, DailyStats>>(){}.getType();
                    // The JSON is read into a separate map and copied in, so a null result leaves
                    // the tracker empty rather than null.
                    Map<UUID, DailyStats> loaded = GSON.fromJson(r, type);
                    if (loaded != null) data.putAll(loaded);
                } catch (Exception e) { LOGGER.error("Failed to load playtime tracker", e); }
            }
        }
        /**
         * Overwrites the whole file with the current map; a failure is logged and the in-memory
         * data is kept.
         */
        public void save() {
            try (Writer w = Files.newBufferedWriter(FILE)) { GSON.toJson(data, w); } catch (Exception e) { LOGGER.error("Failed to save playtime tracker", e); }
        }
        public void updatePlayer(class_3222 p) {
            UUID id = p.method_5667();
            long currentTotal = p.method_14248().method_15025(class_3468.field_15419.method_14956(class_3468.field_15417));
            // Uses the local date in the JVM's default time zone, so the day boundary follows the
            // host clock.
            String today = LocalDate.now().toString();
            data.compute(id, (k, stats) -> {
                // On the first sighting, the current total becomes today's baseline, so today's
                // playtime starts at 0.
                if (stats == null) {
                    stats = new DailyStats(); stats.date = today; stats.startOfDayTicks = currentTotal;
                    stats.yesterdayTicks = 0; stats.lastSeenTotal = currentTotal; return stats;
                }
                if (!stats.date.equals(today)) {
                    // When the stored day was yesterday, everything played since its start becomes
                    // "yesterday". Example: totals of 50000 and then 122000 give 72000 ticks. An
                    // older stored day means nothing was played yesterday.
                    boolean wasYesterday = LocalDate.parse(stats.date).plusDays(1).toString().equals(today);
                    stats.yesterdayTicks = wasYesterday ? currentTotal - stats.startOfDayTicks : 0;
                    stats.date = today; stats.startOfDayTicks = currentTotal;
                }
                stats.lastSeenTotal = currentTotal;
                return stats;
            });
        }
        /**
         * An unknown player gets a fresh zeroed DailyStats that is not stored, so today's playtime
         * then equals the full total.
         */
        public DailyStats getStats(UUID id) { return data.getOrDefault(id, new DailyStats()); }
    }
}
