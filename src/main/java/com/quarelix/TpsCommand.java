/*
 * Answers the tps command by reading Bukkit's averages once and sending each on its own line,
 * coloured by how close it is to the normal 20 ticks per second.
 */
package com.quarelix;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Reports the server's TPS over the last 1, 5 and 15 minutes to senders holding
 * servermonitor.tps.
 */
public class TpsCommand implements CommandExecutor {
    /**
     * Labels line up by index with the array from Bukkit.getTPS, whose first three entries are the
     * 1, 5 and 15 minute averages.
     */
    private static final String[] PERIODS = {"1 min: ", "5 min: ", "15 min: "};

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("servermonitor.tps")) {
            sender.sendMessage(Component.text("No tienes permiso.", NamedTextColor.RED));
            return true;
        }

        double[] tps = Bukkit.getTPS();

        sender.sendMessage(Component.text("========== TPS ==========", NamedTextColor.GOLD));
        for (int i = 0; i < PERIODS.length; i++) {
            // 18 or more is green, 15 or more is yellow, and anything below is red.
            NamedTextColor color = tps[i] >= 18 ?
                    NamedTextColor.GREEN :
                    tps[i] >= 15 ?
                            NamedTextColor.YELLOW :
                            NamedTextColor.RED;
            // Two decimals, so 19.456 shows as 19.46 in green and 16.0 as 16.00 in yellow.
            sender.sendMessage(
                    Component.text(PERIODS[i], NamedTextColor.AQUA)
                            .append(Component.text(String.format("%.2f", tps[i]), color))
            );
        }
        sender.sendMessage(Component.text("========================", NamedTextColor.GOLD));
        return true;
    }
}
