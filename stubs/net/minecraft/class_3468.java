// Stand-in for Minecraft's statistics registry (class_3468): the custom stat type and its
// play-time entry, counted in ticks. A statistic is named by a string here.
package net.minecraft;

public final class class_3468 {
    public static final StatType field_15419 = new StatType("minecraft:custom");
    public static final String field_15417 = "minecraft:play_time";

    public record StatType(String id) {
        public String method_14956(String key) {
            return id + "/" + key;
        }
    }
}
