/*
 * Answers a player or console command with the Java process's current CPU load and the number of
 * processors available to the JVM, after checking the servermonitor.cpu permission. The load is
 * read from the platform OperatingSystemMXBean, scaled to a percentage, coloured green below 50,
 * yellow below 80 and red otherwise, and sent as four chat lines between gold banners.
 */
package com.quarelix;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CpuCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("servermonitor.cpu")) {
            sender.sendMessage(Component.text("No tienes permiso.", NamedTextColor.RED));
            // Returning true even on refusal stops Bukkit from printing the command's usage
            // message.
            return true;
        }

        // Usamos la extensión de com.sun para obtener la carga del proceso
        OperatingSystemMXBean osBean =
                ManagementFactory.getPlatformMXBean(
                        OperatingSystemMXBean.class
                );

        // getProcessCpuLoad gives a fraction from 0 to 1, so 0.4237 becomes 42.37; a negative
        // reading means the load is not available.
        double cpuLoad = osBean.getProcessCpuLoad() * 100;
        int cores = osBean.getAvailableProcessors();

        NamedTextColor color = cpuLoad < 50 ?
                NamedTextColor.GREEN :
                cpuLoad < 80 ?
                        NamedTextColor.YELLOW :
                        NamedTextColor.RED;

        sender.sendMessage(Component.text("========== CPU ==========", NamedTextColor.GOLD));
        sender.sendMessage(
                Component.text("Núcleos: ", NamedTextColor.AQUA)
                        .append(Component.text(String.valueOf(cores), NamedTextColor.LIGHT_PURPLE))
        );

        sender.sendMessage(
                Component.text("Uso: ", NamedTextColor.AQUA)
                        .append(Component.text(String.format("%.2f", cpuLoad) + "%", color))
        );

        sender.sendMessage(Component.text("========================", NamedTextColor.GOLD));
        return true;
    }
}
