// Stand-in for Brigadier's CommandDispatcher: parses a typed line word by word down the registered
// tree, runs the command it ends at, and lists completions for a partly typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        String[] words = input.trim().split(" +");
        ArgumentBuilder<S, ?> node = walk(words, words.length, source, arguments);
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Completions for the last word of the input, after the words before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        String[] words = input.split(" ", -1);
        SuggestionsBuilder builder = new SuggestionsBuilder(words[words.length - 1]);
        try {
            for (ArgumentBuilder<S, ?> child : walk(words, words.length - 1, source, arguments).getArguments()) {
                if (!child.getRequirement().test(source)) continue;
                if (child instanceof LiteralArgumentBuilder<?> literal) {
                    if (literal.getLiteral().startsWith(builder.getRemaining())) builder.suggest(literal.getLiteral());
                } else if (((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider() != null) {
                    ((RequiredArgumentBuilder<S, ?>) child).getSuggestionsProvider().getSuggestions(new CommandContext<>(source, arguments), builder);
                }
            }
        } catch (CommandSyntaxException ignored) {
            // Nothing is suggested after words that do not parse.
        }
        return builder.buildFuture();
    }

    private ArgumentBuilder<S, ?> walk(String[] words, int count, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        for (int i = 0; i < count; i++) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                // This stub takes the first child, in registration order, that accepts the word;
                // Brigadier instead gives a matching literal precedence over arguments and
                // otherwise tries every argument child, keeping the best parse.
                if (next != null || !child.getRequirement().test(source)) continue;
                if (child instanceof LiteralArgumentBuilder<?> literal) {
                    if (literal.getLiteral().equals(words[i])) next = child;
                } else {
                    RequiredArgumentBuilder<S, ?> argument = (RequiredArgumentBuilder<S, ?>) child;
                    try {
                        arguments.put(argument.getName(), argument.getType().parse(words[i]));
                        next = child;
                    } catch (CommandSyntaxException e) {
                        error = e;
                    }
                }
            }
            if (next == null) throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command: " + words[i]);
            node = next;
        }
        return node;
    }
}
