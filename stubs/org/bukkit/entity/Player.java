// Stand-in for the Paper API's Player, as a command sender.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
}
