/*
 * Keeps a time-ordered history of ServerStats samples in memory, capped at 20000 entries, and
 * writes the newest 2000 as pretty-printed JSON to serverdata.json in the data directory. The
 * constructor creates the directory and reloads the file, keeps only samples from the last 24
 * hours, then pads the time since the last sample with zeroed entries spaced by the configured
 * update interval. After that, addStat appends, getHistory and getLatest read, and saveData
 * writes; as the deque is a ConcurrentLinkedDeque, streaming it while another thread appends does
 * not throw.
 */
package com.quarelix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.stream.Collectors;

public class ServerDataManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path DATA_FILE = ServerMonitorConfig.DATA_DIR.resolve("serverdata.json");
    /**
     * At the default 5-second interval, 20000 samples span 100000 s, about 27.8 hours.
     */
    private static final int MAX_HISTORY_SIZE = 20000;

    /**
     * Oldest sample at the head, newest at the tail: appends go to the tail and trimming removes
     * from the head.
     */
    private final Deque<ServerStats> history = new ConcurrentLinkedDeque<>();
    private final ServerMonitorConfig config;

    /**
     * If creating the directory fails, loadData is skipped and the history starts empty.
     */
    public ServerDataManager(ServerMonitorConfig config) {
        this.config = config;
        try {
            Files.createDirectories(ServerMonitorConfig.DATA_DIR);
            loadData();
        } catch (IOException e) {
            MainMod.LOGGER.error("Failed to initialize data directory", e);
        }
    }

    public void addStat(ServerStats stat) {
        history.add(stat);
        trimHistory();
    }

    private void trimHistory() {
        while (history.size() > MAX_HISTORY_SIZE) {
            history.pollFirst();
        }
    }

    /**
     * Keeps samples at or after now minus limitMinutes; for example, 60 puts the threshold 3600000
     * ms back, and 0 keeps only samples stamped at or after this instant.
     */
    public List<ServerStats> getHistory(int limitMinutes) {
        long threshold = System.currentTimeMillis() - (limitMinutes * 60 * 1000L);
        return history.stream().filter(s -> s.timestamp() >= threshold).collect(Collectors.toList());
    }

    /**
     * Null while the history is empty.
     */
    public ServerStats getLatest() {
        return history.peekLast();
    }

    public synchronized void saveData() {
        try (Writer writer = Files.newBufferedWriter(DATA_FILE)) {
            // With 20000 samples in memory this skips 18000; with fewer than 2000, max(0, ...)
            // keeps them all.
            List<ServerStats> snapshot = history.stream()
                    .skip(Math.max(0, history.size() - 2000)) // Save only the last 2000 points
                    .collect(Collectors.toList());
            GSON.toJson(snapshot, writer);
        } catch (IOException e) {
            MainMod.LOGGER.error("Failed to save server data", e);
        }
    }

    /**
     * A missing file leaves the history empty; catching Exception also covers Gson's unchecked
     * parse errors, so a malformed file is logged and construction still completes.
     */
    private void loadData() {
        if (!Files.exists(DATA_FILE)) return;

        try (Reader reader = Files.newBufferedReader(DATA_FILE)) {
            Type listType = new TypeToken<ArrayList<ServerStats>>() {}.getType();
            List<ServerStats> loaded = GSON.fromJson(reader, listType);
            if (loaded != null) {
                // Drop entries older than 24h
                long threshold = System.currentTimeMillis() - (24 * 60 * 60 * 1000L);
                for (ServerStats s : loaded) {
                    // The comparison is strict, so a sample exactly 24 hours old is dropped.
                    if (s.timestamp() > threshold) {
                        history.add(s);
                    }
                }
                fillOfflineGaps();
            }
        } catch (Exception e) {
            MainMod.LOGGER.error("Failed to load existing data (file might be corrupt)", e);
        }
    }

    private void fillOfflineGaps() {
        ServerStats lastKnown = history.peekLast();
        if (lastKnown == null) return;

        long now = System.currentTimeMillis();
        long lastTime = lastKnown.timestamp();
        // With an interval of 0, fillTime never advances and only the addedCount cap below ends
        // the loop.
        long intervalMillis = config.updateIntervalSeconds * 1000L;

        // Example: interval 5 s, last sample 60 s ago: 60000 > 10000, so zeroed samples go in at
        // +5 s through +55 s, which is 11 points, each with an empty player list.
        if (now - lastTime > intervalMillis * 2) {
            MainMod.LOGGER.info("Detected downtime gap. Filling with offline stats...");
            long fillTime = lastTime + intervalMillis;
            int addedCount = 0;
            while (fillTime < now) {
                ServerStats offlineStat = new ServerStats(
                        fillTime, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, Collections.emptyList()
                );
                history.add(offlineStat);
                if (history.size() > MAX_HISTORY_SIZE) history.pollFirst();
                fillTime += intervalMillis;
                addedCount++;
                // Cap the number of filled points
                if (addedCount > MAX_HISTORY_SIZE) break;
            }
            MainMod.LOGGER.info("Filled {} offline data points.", addedCount);
        }
    }
}
