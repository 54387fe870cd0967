// Stand-in for a Paper server, the host the plugin runs in. It loads plugin.yml from the classpath,
// enables its main class, ticks 20 times a second for getTPS, and reads console lines:
//   as NAME COMMAND (a player without permissions) | stop | COMMAND (the console, all permissions)
// Messages are printed as plain text.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandMap;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer implements Server {
    private static final long MINUTE = TimeUnit.MINUTES.toNanos(1);
    private final CommandMap commandMap = new CommandMap();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    /** Start times of the last 15 minutes of ticks, a ring. */
    private final long[] tickStarts = new long[20 * 60 * 15];
    private int ticks;
    private final long started = System.nanoTime();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
    private JavaPlugin plugin;
    private StringBuilder out;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        CraftServer host = new CraftServer();
        host.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            System.out.print(host.run(line));
        }
        host.stop();
        System.exit(0);
    }

    public void start() throws Exception {
        Bukkit.setServer(this);
        String main = null;
        try (BufferedReader yml = new BufferedReader(new InputStreamReader(CraftServer.class.getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8))) {
            // Only the main key is read, so commands declared in plugin.yml are not registered as
            // Paper would register them.
            for (String line; (line = yml.readLine()) != null; ) {
                if (line.startsWith("main:")) main = line.substring(5).trim();
            }
        }
        plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
        ticker.scheduleAtFixedRate(this::tick, 0, 50, TimeUnit.MILLISECONDS);
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
        ticker.shutdown();
    }

    /** Runs one console line and returns what it printed. */
    public synchronized String run(String line) {
        out = new StringBuilder();
        String[] words = line.trim().split(" +", 3);
        boolean asPlayer = words[0].equals("as") && words.length == 3;
        Player sender = asPlayer ? players.computeIfAbsent(words[1], name -> new Sender(false)) : new Sender(true);
        if (!commandMap.dispatch(sender, asPlayer ? words[2] : line)) {
            out.append("Unknown command. Type \"/help\" for help.\n");
        }
        return out.toString();
    }

    private synchronized void tick() {
        tickStarts[ticks++ % tickStarts.length] = System.nanoTime();
    }

    /**
     * Counts the ticks started inside each window, capped at 20 and over no more than the uptime;
     * Paper keeps rolling averages instead.
     */
    @Override
    public synchronized double[] getTPS() {
        long now = System.nanoTime();
        double[] tps = new double[3];
        long[] windows = {MINUTE, 5 * MINUTE, 15 * MINUTE};
        for (int i = 0; i < 3; i++) {
            long window = Math.max(1, Math.min(windows[i], now - started));
            int count = 0;
            while (count < Math.min(ticks, tickStarts.length) && now - tickStarts[(ticks - 1 - count) % tickStarts.length] <= window) count++;
            tps[i] = Math.min(20.0, count * 1e9 / window);
        }
        return tps;
    }

    @Override public CommandMap getCommandMap() { return commandMap; }
    @Override public String getName() { return "Paper stand-in"; }
    @Override public String getVersion() { return "1.0"; }
    /**
     * Lists every name ever used with "as", since none is removed; Paper lists only connected
     * players.
     */
    @Override public Collection<? extends Player> getOnlinePlayers() { return players.values(); }
    @Override public int getMaxPlayers() { return 20; }

    /** The console (every permission) or a player (none); messages go to the line's output. */
    private class Sender implements Player {
        private final boolean console;

        Sender(boolean console) {
            this.console = console;
        }

        /**
         * A player holds no permission at all, not even one whose default is true, which Paper
         * grants to everyone.
         */
        @Override
        public boolean hasPermission(String name) {
            return console;
        }

        @Override
        public void sendMessage(Component message) {
            out.append(PlainTextComponentSerializer.plainText().serialize(message)).append('\n');
        }
    }
}
