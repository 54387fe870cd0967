// Stand-in for Minecraft's play network handler (class_3244): a player's connection and its ping.
package net.minecraft;

public class class_3244 {
    private final class_3222 player;
    private final int latency;

    public class_3244(class_3222 player, int latency) {
        this.player = player;
        this.latency = latency;
    }

    public class_3222 method_32311() {
        return player;
    }
}
