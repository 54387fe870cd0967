// Stand-in for Minecraft's server stat handler (class_3442): one player's statistic totals.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_3442 {
    private final Map<String, Integer> stats = new ConcurrentHashMap<>();

    public int method_15025(String stat) {
        return stats.getOrDefault(stat, 0);
    }

    public void increase(String stat, int amount) {
        stats.merge(stat, amount, Integer::sum);
    }
}
