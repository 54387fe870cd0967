// Stand-in for Minecraft's server player (class_3222): name, offline-mode UUID, position, play-time
// statistics and network connection.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_3222 {
    public class_3244 field_13987;
    private final String name;
    private final UUID uuid;
    private final class_3442 statHandler = new class_3442();
    private volatile double x, y, z;

    public class_3222(String name) {
        this.name = name;
        // Derived from the name alone, unlike Minecraft, which takes the UUID from the player's
        // game profile.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID method_5667() { return uuid; }
    public String method_5820() { return name; }
    public class_3442 method_14248() { return statHandler; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public int method_31477() { return (int) Math.floor(x); }
    public int method_31478() { return (int) Math.floor(y); }
    public int method_31479() { return (int) Math.floor(z); }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
