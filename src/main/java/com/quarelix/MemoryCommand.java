/*
 * Shows JVM heap usage in megabytes and as a percentage of the maximum heap to senders with
 * servermonitor.memory, colouring both figures green below 50%, yellow below 75% and red
 * otherwise.
 */
package com.quarelix;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class MemoryCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("servermonitor.memory")) {
            sender.sendMessage(Component.text("No tienes permiso.", NamedTextColor.RED));
            return true;
        }

        MemoryMXBean memoryBean =
                ManagementFactory.getMemoryMXBean();

        // Each call to getHeapMemoryUsage takes a fresh snapshot, so used and max come from two
        // separate readings; both are truncated to whole megabytes.
        long heapUsed = memoryBean.getHeapMemoryUsage().getUsed() / (1024 * 1024);
        long heapMax = memoryBean.getHeapMemoryUsage().getMax() / (1024 * 1024);
        // Example: 1536 MB of 4096 MB gives 37.50%, green. If getMax reports -1 for an undefined
        // limit, heapMax truncates to 0 and the percentage is not finite, which colours red.
        double heapPercentage = (double)heapUsed / heapMax * 100;

        NamedTextColor color = heapPercentage < 50 ? NamedTextColor.GREEN :
                heapPercentage < 75 ? NamedTextColor.YELLOW : NamedTextColor.RED;

        sender.sendMessage(Component.text("========== MEMORIA RAM ==========", NamedTextColor.GOLD));
        sender.sendMessage(Component.text("Heap: ", NamedTextColor.AQUA)
                .append(Component.text(heapUsed + " MB / " + heapMax + " MB", color)));
        sender.sendMessage(Component.text("Uso: ", NamedTextColor.AQUA)
                .append(Component.text(String.format("%.2f", heapPercentage) + "%", color)));
        sender.sendMessage(Component.text("================================", NamedTextColor.GOLD));
        return true;
    }
}
