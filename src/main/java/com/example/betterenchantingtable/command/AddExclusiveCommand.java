/*
 * Handles a command that adds an enchantment id to the configured exclusive set and accepts only
 * treasure enchantments. The checks run in order: the config's validity test against the server,
 * then the treasure tag lookup in the server's enchantment registry, then a duplicate check. The
 * first check that fails sends a failure message and returns 0. Only when all three pass is the id
 * stored and 1 returned.
 */
package com.example.betterenchantingtable.command;

import com.example.betterenchantingtable.BetterEnchantingTable;
import com.example.betterenchantingtable.BetterEnchantingTableConfig;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Command to add enchantments to the exclusive list
 */
public class AddExclusiveCommand implements Command<CommandSourceStack> {
    public static final AddExclusiveCommand INSTANCE = new AddExclusiveCommand();

    @Override
    public int run(CommandContext<CommandSourceStack> context) {
        ResourceLocation enchantment = ResourceLocationArgument.getId(context, "enchantment");
        BetterEnchantingTableConfig config = BetterEnchantingTableConfig.getInstance();

        // Check if it's a valid enchantment
        if (!config.isValidEnchantment(enchantment, context.getSource().getServer())) {
            context.getSource().sendFailure(Component.literal("❌ " + enchantment + " is not a valid enchantment!"));
            return 0;
        }

        // Check if it's a treasure enchantment
        if (!isTreasureEnchantment(enchantment, context.getSource().getServer())) {
            context.getSource().sendFailure(Component.literal("❌ " + enchantment + " is not a treasure enchantment!"));
            return 0;
        }

        if (config.isExclusive(enchantment)) {
            context.getSource().sendFailure(Component.literal("❌ " + enchantment + " is already in the exclusive list!"));
            return 0;
        }

        config.addExclusive(enchantment);

        context.getSource().sendSuccess(
            () -> Component.literal("✅ Added " + enchantment + " to exclusive enchantments"),
            false
        );
        return 1;
    }

    /**
     * Check if an enchantment is a treasure enchantment
     */
    private boolean isTreasureEnchantment(ResourceLocation enchantmentId, MinecraftServer server) {
        // Resolves the id through the server's enchantment registry and tests the holder against
        // the treasure tag. A missing registry, an id with no entry, or any thrown exception all
        // give false, so the command reports each of them as not treasure.
        try {
            RegistryAccess registryAccess = server.registryAccess();
            Optional<Registry<Enchantment>> lookupResult = registryAccess.lookup(Registries.ENCHANTMENT);

            if (!lookupResult.isPresent()) {
                return false;
            }

            Registry<Enchantment> enchantmentLookup = lookupResult.get();
            Optional<Holder.Reference<Enchantment>> holderOpt =
                enchantmentLookup.get(ResourceKey.create(Registries.ENCHANTMENT, enchantmentId));

            if (!holderOpt.isPresent()) {
                return false;
            }

            Holder<Enchantment> holder = holderOpt.get();
            return holder.is(EnchantmentTags.TREASURE);

        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace, and the caller still
            // sends a plain "not a treasure enchantment" failure.
            BetterEnchantingTable.LOGGER.error("Error checking if enchantment is treasure: {}", e.getMessage());
            return false;
        }
    }
}
