/*
 * One monitoring sample: a millisecond timestamp compared against System.currentTimeMillis,
 * resource figures, player counts, uptime, and per-player details in PlayerDetail.
 * ServerDataManager writes samples to serverdata.json and reads them back through Gson.
 */
package com.quarelix;

import java.util.List;

public record ServerStats(
        long timestamp,
        double tps,
        double cpuLoad,
        double ramUsagePercent,
        double ramUsedMB,
        double ramTotalMB,
        double storageUsagePercent,
        double storageUsedGB,
        double storageTotalGB,
        int onlinePlayers,
        int maxPlayers,
        long uptimeSeconds,
        List<PlayerDetail> playerList
) {
    public record PlayerDetail(
            String name,
            int ping,
            int x,
            int y,
            int z,
            long playtimeTotal,
            long playtimeSession,
            long playtimeToday,
            long playtimeYesterday,
            boolean isAfk
    ) {}
}
