/*
 * Answers the info command with a snapshot read afresh on each call. A sender lacking the
 * permission gets a single red refusal; anyone else gets a gold-framed block of aqua labels and
 * light-purple values, each built as one Adventure component from Bukkit and the JVM's system
 * properties.
 */
package com.quarelix;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Reports the server software, Java version, operating system and player count to senders
 * holding servermonitor.info.
 */
public class InfoCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("servermonitor.info")) {
            sender.sendMessage(Component.text("No tienes permiso.", NamedTextColor.RED));
            // Returning true even on refusal keeps Bukkit from also sending the command's usage
            // text, which it does when an executor returns false.
            return true;
        }

        sender.sendMessage(Component.text("========== INFO ==========", NamedTextColor.GOLD));
        sender.sendMessage(Component.text("Servidor: ", NamedTextColor.AQUA)
                .append(Component.text(Bukkit.getName() + " " + Bukkit.getVersion(), NamedTextColor.LIGHT_PURPLE)));
        sender.sendMessage(Component.text("Java: ", NamedTextColor.AQUA)
                .append(Component.text(System.getProperty("java.version"), NamedTextColor.LIGHT_PURPLE)));
        sender.sendMessage(Component.text("Sistema: ", NamedTextColor.AQUA)
                .append(Component.text(System.getProperty("os.name") + " " + System.getProperty("os.version"), NamedTextColor.LIGHT_PURPLE)));
        // Online players over the slot limit, so 3 players on a 20-slot server read 3/20.
        sender.sendMessage(Component.text("Jugadores: ", NamedTextColor.AQUA)
                .append(Component.text(Bukkit.getOnlinePlayers().size() + "/" + Bukkit.getMaxPlayers(), NamedTextColor.LIGHT_PURPLE)));
        sender.sendMessage(Component.text("==========================", NamedTextColor.GOLD));
        return true;
    }
}
