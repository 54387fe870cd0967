// Stand-in for Fabric API's ServerLifecycleEvents, fired by the dedicated-server stand-in.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerLifecycle> SERVER_STARTING = new Event<>(handlers -> server -> handlers.forEach(h -> h.onServer(server)));
    public static final Event<ServerLifecycle> SERVER_STARTED = new Event<>(handlers -> server -> handlers.forEach(h -> h.onServer(server)));
    public static final Event<ServerLifecycle> SERVER_STOPPING = new Event<>(handlers -> server -> handlers.forEach(h -> h.onServer(server)));

    /**
     * One type serves all three events; Fabric API gives each event its own interface.
     */
    @FunctionalInterface
    public interface ServerLifecycle {
        void onServer(MinecraftServer server);
    }
}
