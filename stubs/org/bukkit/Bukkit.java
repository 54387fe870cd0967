// Stand-in for the Paper API's Bukkit: static access to the running server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandMap;
import org.bukkit.entity.Player;

public final class Bukkit {
    private static Server server;

    /**
     * Replaces any earlier server silently; Bukkit's setServer throws once a server is set.
     */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static CommandMap getCommandMap() { return server.getCommandMap(); }
    public static double[] getTPS() { return server.getTPS(); }
    public static String getName() { return server.getName(); }
    public static String getVersion() { return server.getVersion(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static int getMaxPlayers() { return server.getMaxPlayers(); }
}
