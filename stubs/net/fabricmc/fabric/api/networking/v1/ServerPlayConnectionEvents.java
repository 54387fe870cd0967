// Stand-in for Fabric API's ServerPlayConnectionEvents, fired by the dedicated-server stand-in when
// a player joins or leaves. The packet sender of JOIN has no stand-in and is passed as null.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(handlers -> (handler, sender, server) -> handlers.forEach(h -> h.onPlayReady(handler, sender, server)));
    public static final Event<Disconnect> DISCONNECT = new Event<>(handlers -> (handler, server) -> handlers.forEach(h -> h.onPlayDisconnect(handler, server)));

    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_3244 handler, Object sender, MinecraftServer server);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_3244 handler, MinecraftServer server);
    }
}
