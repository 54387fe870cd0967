// Stand-in for the Paper API's command map: each command is known by its name and, always, as
// "fallbackPrefix:name"; a typed line runs the command its first word names.
package org.bukkit.command;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandMap {
    private final Map<String, Command> knownCommands = new ConcurrentHashMap<>();

    public boolean register(String fallbackPrefix, Command command) {
        knownCommands.put(fallbackPrefix + ":" + command.getName(), command);
        return knownCommands.putIfAbsent(command.getName(), command) == null;
    }

    /** Returns false when no command has the typed name. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        Command command = knownCommands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) return false;
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }
}
