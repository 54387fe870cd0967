// Stand-in for MinecraftServer: its players and its tick, which records each tick's length in
// nanoseconds under the field's intermediary name, counts play time for every player online and
// can be made to lag.
package net.minecraft.server;

import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3468;

public class MinecraftServer {
    private final long[] field_4573 = new long[100];
    private final class_3324 playerManager = new class_3324();
    private int ticks;
    private long lastTickStart;
    volatile long lagMillis;

    public class_3324 method_3760() {
        return playerManager;
    }

    public int method_3788() {
        return playerManager.method_14571().size();
    }

    public int method_3802() {
        return 20;
    }

    public void tick() {
        long now = System.nanoTime();
        if (lastTickStart != 0) field_4573[ticks++ % field_4573.length] = now - lastTickStart;
        lastTickStart = now;
        for (class_3222 player : playerManager.method_14571()) {
            player.method_14248().increase(class_3468.field_15419.method_14956(class_3468.field_15417), 1);
        }
        try {
            Thread.sleep(lagMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
