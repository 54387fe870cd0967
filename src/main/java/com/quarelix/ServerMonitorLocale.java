/*
 * Holds two fixed text tables, English and German, keyed by dotted names grouped under cmd, web
 * and adm, and looks up keys in the language named in the config. get returns the text for a key,
 * fmt passes that text through String.format with arguments, and texts returns the whole table.
 * Each lookup goes through texts, which calls ServerMonitorConfig.load, so every call reads
 * config.json from disk, or writes a default file if it is missing or unreadable.
 */
package com.quarelix;

import java.util.HashMap;
import java.util.Map;

public class ServerMonitorLocale {

    /**
     * Filled once by the static initializer below. The en and de tables carry the same set of
     * keys.
     */
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();

    static {
        // ENGLISH (en)
        Map<String, String> en = new HashMap<>();
        en.put("cmd.prefix", "§8[§bServerMonitor§8] ");
        en.put("cmd.no_data", "§cNo data collected yet.");
        en.put("cmd.overview", "§7Overview:");
        en.put("cmd.tps", "TPS");
        en.put("cmd.cpu", "CPU");
        en.put("cmd.ram", "RAM");
        en.put("cmd.players", "Players");
        en.put("cmd.uptime", "Uptime");
        en.put("cmd.storage", "Disk");
        en.put("cmd.unknown", "§cUnknown metric");
        // fmt fills %s; for example fmt("cmd.interval_update", 10) yields the text ending in
        // "updated to 10s", where the trailing s is literal.
        en.put("cmd.interval_update", "§aInterval updated to %ss");
        // Takes two arguments in order: the feature name, then its new state.
        en.put("cmd.config_update", "§7Feature §f%s§7 is now: %s");
        en.put("cmd.perm_priv", "§cAdmin Only (priv)");
        en.put("cmd.perm_open", "§aEveryone (open)");
        en.put("cmd.gb_free", "GB Free");

        en.put("web.title", "Server Monitor");
        en.put("web.loading", "Loading...");
        en.put("web.live", "Live: ");
        en.put("web.head.tps", "Performance");
        en.put("web.head.cpu", "CPU Load");
        en.put("web.head.ram", "Memory");
        en.put("web.head.players", "Online");
        en.put("web.head.storage", "Disk");
        en.put("web.head.uptime", "Uptime");
        en.put("web.sub.target", "Target: 20.0");
        en.put("web.sub.system", "System Process");
        en.put("web.sub.restart", "Since Restart");
        en.put("web.pie.tps", "TPS");
        en.put("web.pie.cpu", "CPU");
        en.put("web.pie.ram", "RAM");
        en.put("web.pie.players", "Players");
        en.put("web.pie.storage", "Storage");
        en.put("web.pie.uptime", "Uptime (24h)");
        en.put("web.pie.multi", "Overview");
        en.put("web.legend.tps", "TPS");
        en.put("web.legend.cpu", "CPU");
        en.put("web.legend.ram", "RAM");
        en.put("web.legend.players", "Players");
        en.put("web.legend.used", "Used");
        en.put("web.legend.free", "Free");
        en.put("web.legend.online", "Online");
        en.put("web.legend.offline", "Offline");
        en.put("web.graph.tps", "TPS History");
        en.put("web.graph.cpu", "CPU History");
        en.put("web.graph.ram", "RAM History");
        en.put("web.graph.players", "Player History");
        en.put("web.graph.storage", "Storage History");
        en.put("web.graph.uptime", "Heartbeat (1=Online)");
        en.put("web.graph.combined", "Combined Monitor");
        en.put("web.list.header", "Online Players");
        en.put("web.list.none", "No players online");
        en.put("web.list.ping_pos", "Ping / Pos");
        en.put("web.list.total", "Total");
        en.put("web.list.sess", "Sess");
        en.put("web.list.today", "Today");
        en.put("web.list.yest", "Yest");

        en.put("adm.login.title", "Admin Login");
        en.put("adm.login.btn", "Login");
        en.put("adm.login.back", "Back to Dashboard");
        en.put("adm.login.user", "Username");
        en.put("adm.login.pass", "Password");
        en.put("adm.panel.title", "Layout Designer");
        en.put("adm.btn.save", "Save");
        en.put("adm.btn.dash", "To Dashboard");
        en.put("adm.btn.logout", "Logout");
        en.put("adm.sidebar.title", "Available Widgets");
        en.put("adm.grid.title", "Active Dashboard (4x8 Grid)");
        en.put("adm.toast.saved", "Saved!");
        en.put("adm.modal.title", "Configure Widget");
        en.put("adm.modal.save", "Save");
        en.put("adm.modal.cancel", "Cancel");
        en.put("adm.modal.show", "Show");
        en.put("adm.widget.playerlist", "Player List");

        // Registered under the code that ServerMonitorConfig.language is compared against.
        LANGUAGES.put("en", en);

        // GERMAN (de)
        Map<String, String> de = new HashMap<>();
        de.put("cmd.prefix", "§8[§bServerMonitor§8] ");
        de.put("cmd.no_data", "§cNoch keine Daten gesammelt.");
        de.put("cmd.overview", "§7Übersicht:");
        de.put("cmd.tps", "TPS");
        de.put("cmd.cpu", "CPU");
        de.put("cmd.ram", "RAM");
        de.put("cmd.players", "Spieler");
        de.put("cmd.uptime", "Laufzeit");
        de.put("cmd.storage", "Speicher");
        de.put("cmd.unknown", "§cUnbekannter Wert");
        // Placeholders keep the same order and count as in the English entries, so one fmt call
        // works for both languages.
        de.put("cmd.interval_update", "§aIntervall aktualisiert auf %ss");
        de.put("cmd.config_update", "§7Feature §f%s§7 ist jetzt: %s");
        de.put("cmd.perm_priv", "§cNur Admins (priv)");
        de.put("cmd.perm_open", "§aJeder (open)");
        de.put("cmd.gb_free", "GB Frei");

        de.put("web.title", "Server Monitor");
        de.put("web.loading", "Lade...");
        de.put("web.live", "Live: ");
        de.put("web.head.tps", "Leistung (TPS)");
        de.put("web.head.cpu", "Prozessorlast");
        de.put("web.head.ram", "Arbeitsspeicher");
        de.put("web.head.players", "Spieler Online");
        de.put("web.head.storage", "Festplatte");
        de.put("web.head.uptime", "Laufzeit");
        de.put("web.sub.target", "Ziel: 20.0");
        de.put("web.sub.system", "Systemprozess");
        de.put("web.sub.restart", "Seit Neustart");
        de.put("web.pie.tps", "TPS");
        de.put("web.pie.cpu", "CPU");
        de.put("web.pie.ram", "RAM");
        de.put("web.pie.players", "Spieler");
        de.put("web.pie.storage", "Speicher");
        de.put("web.pie.uptime", "Laufzeit (24h)");
        de.put("web.pie.multi", "Übersicht");
        de.put("web.legend.tps", "TPS");
        de.put("web.legend.cpu", "CPU");
        de.put("web.legend.ram", "RAM");
        de.put("web.legend.players", "Spieler");
        de.put("web.legend.used", "Belegt");
        de.put("web.legend.free", "Frei");
        de.put("web.legend.online", "Online");
        de.put("web.legend.offline", "Offline");
        de.put("web.graph.tps", "TPS Verlauf");
        de.put("web.graph.cpu", "CPU Verlauf");
        de.put("web.graph.ram", "RAM Verlauf");
        de.put("web.graph.players", "Spieler Verlauf");
        de.put("web.graph.storage", "Speicher Verlauf");
        de.put("web.graph.uptime", "Status (1=Online)");
        de.put("web.graph.combined", "Kombi-Monitor");
        de.put("web.list.header", "Spieler Online");
        de.put("web.list.none", "Keine Spieler online");
        de.put("web.list.ping_pos", "Ping / Pos");
        de.put("web.list.total", "Gesamt");
        de.put("web.list.sess", "Sess");
        de.put("web.list.today", "Heute");
        de.put("web.list.yest", "Gestern");

        de.put("adm.login.title", "Admin Anmeldung");
        de.put("adm.login.btn", "Anmelden");
        de.put("adm.login.back", "Zurück zum Dashboard");
        de.put("adm.login.user", "Benutzername");
        de.put("adm.login.pass", "Passwort");
        de.put("adm.panel.title", "Layout Designer");
        de.put("adm.btn.save", "Speichern");
        de.put("adm.btn.dash", "Zum Dashboard");
        de.put("adm.btn.logout", "Abmelden");
        de.put("adm.sidebar.title", "Verfügbare Widgets");
        de.put("adm.grid.title", "Aktives Dashboard (4x8 Raster)");
        de.put("adm.toast.saved", "Gespeichert!");
        de.put("adm.modal.title", "Widget Konfigurieren");
        de.put("adm.modal.save", "Speichern");
        de.put("adm.modal.cancel", "Abbrechen");
        de.put("adm.modal.show", "Zeige");
        de.put("adm.widget.playerlist", "Spielerliste");

        // Any other language code falls back to this table's English counterpart in texts.
        LANGUAGES.put("de", de);
    }

    /**
     * An unknown key comes back unchanged, so a missing entry shows the raw key instead of null.
     */
    public static String get(String key) {
        return texts().getOrDefault(key, key);
    }

    /**
     * The whole text table of the configured language, as the web pages read it.
     */
    public static Map<String, String> texts() {
        // Loads from disk on every call; if that load fails, its fallback saves default settings
        // over config.json.
        ServerMonitorConfig cfg = ServerMonitorConfig.load();
        String langCode = cfg.language;
        if (langCode == null || !LANGUAGES.containsKey(langCode)) {
            langCode = "en";
        }

        // Returns the stored map itself, not a copy, so a caller that modifies it changes later
        // lookups.
        return LANGUAGES.get(langCode);
    }

    public static String fmt(String key, Object... args) {
        // A missing key becomes the format string itself. Surplus arguments are ignored, while too
        // few throw MissingFormatArgumentException.
        return String.format(get(key), args);
    }
}
