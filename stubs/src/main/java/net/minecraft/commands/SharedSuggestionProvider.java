// Stand-in for Minecraft's SharedSuggestionProvider: offers the candidates that start with the word being typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        candidates.filter(candidate -> candidate.startsWith(builder.getRemaining())).forEach(builder::suggest);
        return builder.buildFuture();
    }

    /** An id is offered for its whole text, or for its path alone. */
    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        for (ResourceLocation id : ids) {
            if (id.toString().startsWith(builder.getRemaining()) || id.getPath().startsWith(builder.getRemaining())) {
                builder.suggest(id.toString());
            }
        }
        return builder.buildFuture();
    }
}
