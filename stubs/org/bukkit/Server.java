// Stand-in for the Paper API's Server: what Bukkit hands on to.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandMap;
import org.bukkit.entity.Player;

public interface Server {
    CommandMap getCommandMap();

    /** Ticks per second over the last 1, 5 and 15 minutes. */
    double[] getTPS();

    String getName();

    String getVersion();

    Collection<? extends Player> getOnlinePlayers();

    int getMaxPlayers();
}
