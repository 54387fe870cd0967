/*
 * Answers the threads command: after the same kind of permission check as the other commands, it
 * asks the JVM's thread management bean for three counts and sends them framed in gold, one label
 * and value per line.
 */
package com.quarelix;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Reports the JVM's live, peak and daemon thread counts to senders holding
 * servermonitor.threads.
 */
public class ThreadsCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("servermonitor.threads")) {
            sender.sendMessage(Component.text("No tienes permiso.", NamedTextColor.RED));
            return true;
        }

        // The platform bean counts every thread in the JVM, server and plugins alike, not only
        // this plugin's.
        ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();

        sender.sendMessage(Component.text("========== HILOS ==========", NamedTextColor.GOLD));
        sender.sendMessage(Component.text("Activos: ", NamedTextColor.AQUA)
                .append(Component.text(String.valueOf(threadBean.getThreadCount()), NamedTextColor.LIGHT_PURPLE)));
        // Peak is the highest live count since the JVM started or since its peak was last reset,
        // so it is at least the live count shown above.
        sender.sendMessage(Component.text("Pico: ", NamedTextColor.AQUA)
                .append(Component.text(String.valueOf(threadBean.getPeakThreadCount()), NamedTextColor.LIGHT_PURPLE)));
        // Daemon threads are a subset of the live count, not added to it.
        sender.sendMessage(Component.text("Daemon: ", NamedTextColor.AQUA)
                .append(Component.text(String.valueOf(threadBean.getDaemonThreadCount()), NamedTextColor.LIGHT_PURPLE)));
        sender.sendMessage(Component.text("===========================", NamedTextColor.GOLD));
        return true;
    }
}
