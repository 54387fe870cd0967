// Stand-in for a Fabric dedicated server, the host the mod runs in. It loads fabric.mod.json from
// the classpath, calls its "main" entrypoints, fires command registration and server starting /
// started, ticks 20 times a second, and reads console lines:
//   join NAME [PING] | leave NAME | move NAME X Y Z | as NAME COMMAND (level 0) | lag MS | stop
//   COMMAND (as the console, level 4); a COMMAND ending in "?" prints the suggestions for the rest.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Main {
    private final MinecraftServer server = new MinecraftServer();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Map<String, class_3222> knownPlayers = new ConcurrentHashMap<>();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();

    public static void main(String[] args) throws Exception {
        Main host = new Main();
        host.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            System.out.print(host.run(line));
        }
        host.stop();
        System.exit(0);
    }

    public void start() throws Exception {
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServer(server);
        // Ticks run on their own thread, alongside commands read on the console thread; a
        // Minecraft server runs both on its one server thread.
        ticker.scheduleAtFixedRate(server::tick, 0, 50, TimeUnit.MILLISECONDS);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServer(server);
    }

    public void stop() {
        // Players still online get no DISCONNECT event here, while a Minecraft server disconnects
        // them as it stops.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServer(server);
        ticker.shutdown();
    }

    /** Runs one console line and returns what it printed, formatting codes removed. */
    public String run(String line) {
        StringBuilder out = new StringBuilder();
        String[] words = line.trim().split(" +");
        List<class_3222> online = server.method_3760().method_14571();
        try {
            switch (words[0]) {
                case "join" -> {
                    class_3222 player = knownPlayers.computeIfAbsent(words[1], class_3222::new);
                    if (online.contains(player)) break;
                    player.field_13987 = new class_3244(player, words.length > 2 ? Integer.parseInt(words[2]) : 0);
                    online.add(player);
                    ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, null, server);
                    out.append(words[1]).append(" joined the game\n");
                }
                case "leave" -> {
                    class_3222 player = knownPlayers.get(words[1]);
                    if (!online.remove(player)) throw new IllegalArgumentException("No player online named " + words[1]);
                    ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
                    out.append(words[1]).append(" left the game\n");
                }
                case "move" -> knownPlayers.get(words[1]).setPosition(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "lag" -> server.lagMillis = Long.parseLong(words[1]);
                case "as" -> command(line.trim().split(" +", 3)[2], new class_2168(0, text -> print(out, text)));
                default -> command(line.trim(), new class_2168(4, text -> print(out, text)));
            }
        } catch (RuntimeException e) {
            print(out, "Could not run '" + line + "': " + e);
        }
        return out.toString();
    }

    private void command(String command, class_2168 source) {
        if (command.endsWith("?")) {
            source.method_9226(() -> class_2561.method_43470(String.join(", ",
                    dispatcher.getCompletionSuggestions(command.substring(0, command.length() - 1), source).join().getList())), false);
            return;
        }
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    private static void print(StringBuilder out, String text) {
        out.append(text.replaceAll("§.", "")).append('\n');
    }
}
