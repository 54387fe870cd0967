/*
 * Tells a sender with servermonitor.uptime how long the server's JVM has been running, as days,
 * hours and minutes.
 */
package com.quarelix;

import java.lang.management.ManagementFactory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jspecify.annotations.NonNull;

/**
 * startTime is read once at class initialisation and is in epoch milliseconds, so when this class
 * first loads does not change the reported uptime.
 */
public class UptimeCommand implements CommandExecutor {
    // Momento de arranque de la JVM del servidor
    private static final long startTime = ManagementFactory.getRuntimeMXBean().getStartTime();

    @Override
    public boolean onCommand(CommandSender sender, @NonNull Command cmd, @NonNull String label, @NonNull String[] args) {
        if (!sender.hasPermission("servermonitor.uptime")) {
            sender.sendMessage(Component.text("No tienes permiso.", NamedTextColor.RED));
            return true;
        }

        // Example: 93784 s gives 93784/86400 = 1 day, 7384/3600 = 2 hours and 184/60 = 3 minutes,
        // shown as 1d 2h 3m; remaining seconds are dropped.
        long uptime = (System.currentTimeMillis() - startTime) / 1000;
        long days = uptime / 86400;
        long hours = (uptime % 86400) / 3600;
        long minutes = (uptime % 3600) / 60;

        sender.sendMessage(Component.text("═══════ UPTIME SERVIDOR ═══════", NamedTextColor.GOLD));
        sender.sendMessage(Component.text("Tiempo: ", NamedTextColor.AQUA)
                .append(Component.text(days + "d " + hours + "h " + minutes + "m", NamedTextColor.BLUE)));
        sender.sendMessage(Component.text("═══════════════════════════════", NamedTextColor.GOLD));
        return true;
    }
}
