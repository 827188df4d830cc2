/*
 * Supplies tab-completion candidates for the enchantment commands' id arguments. Two providers
 * read the live enchantment registry from the command source's server: one lists every entry and
 * the other lists only entries tagged as treasure. The other two list the ids currently held in
 * the config's exclusive and excluded sets. Nothing is cached, so suggestions reflect the registry
 * and config at the moment of typing.
 */
package com.example.betterenchantingtable.command;

import com.example.betterenchantingtable.BetterEnchantingTableConfig;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.StreamSupport;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.EnchantmentTags;
import net.neoforged.neoforge.common.extensions.IHolderExtension;

/**
 * Suggestion providers for enchantment commands
 */
public class EnchantmentSuggestionProvider {

    /**
     * Streams the registry's element holders, keeps those with a non-null key and suggests their
     * resource locations. suggestResource matches them against the text typed so far.
     */
    public static final SuggestionProvider<CommandSourceStack> ALL_ENCHANTMENTS =
        (context, builder) -> {
            MinecraftServer server = context.getSource().getServer();
            RegistryAccess.Frozen registryAccess = server.registryAccess();

            return registryAccess.lookup(Registries.ENCHANTMENT)
                .map(lookup -> {
                    List<ResourceLocation> enchantmentIds = StreamSupport
                        .stream(lookup.listElements().spliterator(), false)
                        .map(IHolderExtension::getKey)
                        .filter(Objects::nonNull)
                        .map(ResourceKey::location)
                        .toList();

                    return SharedSuggestionProvider.suggestResource(enchantmentIds, builder);
                })
                .orElse(CompletableFuture.completedFuture(builder.build()));
        };

    public static final SuggestionProvider<CommandSourceStack> TREASURE_ENCHANTMENTS =
        (context, builder) -> {
            MinecraftServer server = context.getSource().getServer();
            RegistryAccess.Frozen registryAccess = server.registryAccess();

            return registryAccess.lookup(Registries.ENCHANTMENT)
                .map(lookup -> {
                    List<ResourceLocation> treasureEnchantmentIds = StreamSupport
                        .stream(lookup.listElements().spliterator(), false)
                        .filter(holder -> holder.is(EnchantmentTags.TREASURE))
                        .map(IHolderExtension::getKey)
                        .filter(Objects::nonNull)
                        .map(ResourceKey::location)
                        .toList();

                    return SharedSuggestionProvider.suggestResource(treasureEnchantmentIds, builder);
                })
                .orElse(CompletableFuture.completedFuture(builder.build()));
        };

    /**
     * Offers the exclusive set's ids as plain strings, so the suggestions contain only ids the
     * config currently holds; an empty set gives no suggestions.
     */
    public static final SuggestionProvider<CommandSourceStack> EXCLUSIVE_ENCHANTMENTS =
        (context, builder) -> {
            BetterEnchantingTableConfig config = BetterEnchantingTableConfig.getInstance();
            return SharedSuggestionProvider.suggest(
                config.getExclusive().stream().map(ResourceLocation::toString),
                builder
            );
        };

    public static final SuggestionProvider<CommandSourceStack> EXCLUDED_ENCHANTMENTS =
        (context, builder) -> {
            BetterEnchantingTableConfig config = BetterEnchantingTableConfig.getInstance();
            return SharedSuggestionProvider.suggest(
                config.getExcluded().stream().map(ResourceLocation::toString),
                builder
            );
        };
}
