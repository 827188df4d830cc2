// Stand-in for Mojang's Brigadier: the command tree, run and completed word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = null;
        List<ArgumentBuilder<S, ?>> children = roots;
        // Splits on single spaces, so each argument is exactly one word, unlike Brigadier, whose
        // arguments can be quoted or greedy strings that span spaces.
        for (String word : input.split(" ", -1)) {
            node = match(children, word, context);
            children = node.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(context);
    }

    /** The completions of the last word of a partial command. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        String[] words = input.split(" ", -1);
        List<ArgumentBuilder<S, ?>> children = roots;
        for (int i = 0; i < words.length - 1; i++) {
            children = match(children, words[i], context).getChildren();
        }
        SuggestionsBuilder builder = new SuggestionsBuilder(words[words.length - 1]);
        for (ArgumentBuilder<S, ?> child : children) {
            if (child.canUse(source)) {
                child.listSuggestions(context, builder);
            }
        }
        return builder.buildFuture();
    }

    private ArgumentBuilder<S, ?> match(List<ArgumentBuilder<S, ?>> children, String word, CommandContext<S> context)
            throws CommandSyntaxException {
        CommandSyntaxException badArgument = null;
        for (ArgumentBuilder<S, ?> child : children) {
            if (!child.canUse(context.getSource())) continue;
            try {
                // The first usable child that parses wins, in registration order, unlike
                // Brigadier, which tries a matching literal before any argument.
                if (child.parse(word, context)) return child;
            } catch (CommandSyntaxException e) {
                badArgument = e;
            }
        }
        throw badArgument != null ? badArgument : new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
    }
}
