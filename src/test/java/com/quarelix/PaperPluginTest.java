/*
 * Starts one Paper-style host for the class and records the plugin logger's messages, then checks
 * that enabling registers the seven commands, that each prints this machine's figures, and that a
 * sender without permissions is refused.
 */
package com.quarelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.craftbukkit.CraftServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plugin as the Paper-server stand-in enables it from plugin.yml, driven from its console. */
class PaperPluginTest {
    private static final List<String> COMMANDS = List.of("memory", "cpu", "disk", "uptime", "info", "tps", "threads");
    private static final CraftServer HOST = new CraftServer();
    private static final Logger PLUGIN_LOGGER = Logger.getLogger("ServerMonitor");
    private static final List<String> LOG = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // Collects every message the plugin logs, so the tests can check that enable and disable
        // each log exactly once.
        PLUGIN_LOGGER.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { LOG.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        HOST.start();
    }

    @AfterAll
    static void stop() {
        HOST.stop();
        // Checked after stop, so the log must hold the enable line from start, the disable line,
        // and nothing else.
        assertEquals(List.of("ServerMonitor v1.0 activado!", "ServerMonitor desactivado!"), LOG);
    }

    @Test
    void enableRegistersTheSevenCommandsUnderBothNames() {
        assertEquals(List.of("ServerMonitor v1.0 activado!"), LOG);
        for (String name : COMMANDS) {
            // Only first lines are compared because the rest holds live figures that may change
            // between the two calls.
            assertEquals(HOST.run(name).lines().findFirst(), HOST.run(name + ":" + name).lines().findFirst(), name);
        }
        assertEquals("Unknown command. Type \"/help\" for help.\n", HOST.run("nosuch"));
    }

    @Test
    void eachCommandReportsThisMachinesFigures() throws Exception {
        Thread.sleep(500);
        assertTrue(HOST.run("memory").matches("(?s)=+ MEMORIA RAM =+\nHeap: \\d+ MB / \\d+ MB\nUso: [\\d.]+%\n=+\n"));
        assertTrue(HOST.run("cpu").contains("Núcleos: " + Runtime.getRuntime().availableProcessors() + "\n"));
        // Whole gigabytes by integer division, e.g. 500,107,862,016 bytes over 1,073,741,824 gives
        // 465.
        assertTrue(HOST.run("disk").contains("Total: " + new File("/").getTotalSpace() / (1024 * 1024 * 1024) + " GB\n"));
        assertTrue(HOST.run("uptime").matches("(?s).*Tiempo: \\d+d \\d+h \\d+m\n.*"));
        String info = HOST.run("info");
        assertTrue(info.contains("Java: " + System.getProperty("java.version") + "\nSistema: " + System.getProperty("os.name")), info);
        assertTrue(info.matches("(?s).*Jugadores: \\d+/20\n.*"), info);
        // The 1-minute reading must be 15.00 to 20.99, with exactly two decimals.
        assertTrue(HOST.run("tps").matches("(?s)=+ TPS =+\n1 min: (1[5-9]|20)\\.\\d\\d\n5 min: .*15 min: .*"));
        assertTrue(HOST.run("threads").matches("(?s)=+ HILOS =+\nActivos: \\d+\nPico: \\d+\nDaemon: \\d+\n=+\n"));
    }

    @Test
    void sendersWithoutPermissionAreRefused() {
        for (String name : COMMANDS) {
            // Steve has none of the plugin's permissions, so every command gives only the refusal
            // line.
            assertEquals("No tienes permiso.\n", HOST.run("as Steve " + name), name);
        }
    }
}
