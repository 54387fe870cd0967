/*
 * Plugin entry point that, when enabled, puts seven commands straight into the server's
 * CommandMap, each as an anonymous Command whose execute forwards the sender, label and arguments
 * to a freshly constructed executor. Permission checks live in those executors rather than on the
 * Command objects, so each command refuses with its own message. On disable it only logs.
 */
package com.quarelix;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class ServerMonitor extends JavaPlugin {

    @Override
    public void onEnable() {
        // The first argument to register is the fallback prefix, so each command is also reachable
        // as prefix:name, such as memory:memory, which still works when another plugin already
        // holds the plain name.
        CommandMap commandMap = Bukkit.getCommandMap();

        // Registrar cada comando con su nombre único
        commandMap.register("memory", new Command("memory") {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                // Passing this hands the executor the registered Command itself; a new
                // MemoryCommand is built on every invocation and holds no fields, so nothing
                // carries over between calls.
                return new MemoryCommand().onCommand(sender, this, commandLabel, args);
            }
        });

        commandMap.register("cpu", new Command("cpu") {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                return new CpuCommand().onCommand(sender, this, commandLabel, args);
            }
        });

        commandMap.register("info", new Command("info") {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                return new InfoCommand().onCommand(sender, this, commandLabel, args);
            }
        });

        commandMap.register("disk", new Command("disk") {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                return new DiskCommand().onCommand(sender, this, commandLabel, args);
            }
        });

        commandMap.register("tps", new Command("tps") {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                return new TpsCommand().onCommand(sender, this, commandLabel, args);
            }
        });

        commandMap.register("threads", new Command("threads") {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                return new ThreadsCommand().onCommand(sender, this, commandLabel, args);
            }
        });

        commandMap.register("uptime", new Command("uptime") {
            @Override
            public boolean execute(CommandSender sender, String commandLabel, String[] args) {
                return new UptimeCommand().onCommand(sender, this, commandLabel, args);
            }
        });

        getLogger().info("ServerMonitor v1.0 activado!");
    }

    @Override
    public void onDisable() {
        getLogger().info("ServerMonitor desactivado!");
    }
}
