/*
 * Reports total, used and free space of the filesystem holding the root path "/" in whole
 * gigabytes, plus the used percentage, to a sender holding servermonitor.disk; the used figures
 * are green below 70%, yellow below 85% and red above.
 */
package com.quarelix;

import java.io.File;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class DiskCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("servermonitor.disk")) {
            sender.sendMessage(Component.text("No tienes permiso.", NamedTextColor.RED));
            return true;
        }

        File root = new File("/");
        // Integer division by 1024³ (1073741824, which fits in an int) truncates, so 499.9 GB
        // shows as 499; used is derived from these truncated values and can be a gigabyte off.
        long total = root.getTotalSpace() / (1024 * 1024 * 1024);
        long free = root.getFreeSpace() / (1024 * 1024 * 1024);
        long used = total - free;
        // Example: total 500 and free 120 give used 380 and 76.00%, shown yellow. If total is 0,
        // such as under one gigabyte, the result is NaN, which fails both comparisons below and
        // colours red.
        double percentage = (double)used / total * 100;

        NamedTextColor color = percentage < 70 ? NamedTextColor.GREEN :
                percentage < 85 ? NamedTextColor.YELLOW : NamedTextColor.RED;

        sender.sendMessage(Component.text("════════ ALMACENAMIENTO ════════", NamedTextColor.GOLD));
        sender.sendMessage(Component.text("Total: ", NamedTextColor.AQUA)
                .append(Component.text(total + " GB", NamedTextColor.LIGHT_PURPLE)));
        sender.sendMessage(Component.text("Usado: ", NamedTextColor.AQUA)
                .append(Component.text(used + " GB", color)));
        sender.sendMessage(Component.text("Libre: ", NamedTextColor.AQUA)
                .append(Component.text(free + " GB", NamedTextColor.GREEN)));
        sender.sendMessage(Component.text("Uso: ", NamedTextColor.AQUA)
                .append(Component.text(String.format("%.2f", percentage) + "%", color)));
        sender.sendMessage(Component.text("════════════════════════════════", NamedTextColor.GOLD));
        return true;
    }
}
