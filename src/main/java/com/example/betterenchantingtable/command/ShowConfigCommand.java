/*
 * Handles a command that prints the whole config to the sender as a series of chat lines. It sends
 * a header, each level's boost multiplier, the exclusive and excluded sets with their sizes, and a
 * closing line. Set entries are sorted by their full id string and shown as a readable title built
 * from the id path, and an empty set prints "None". The command always returns 1.
 */
package com.example.betterenchantingtable.command;

import com.example.betterenchantingtable.BetterEnchantingTableConfig;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;

import java.util.Comparator;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Command to show current config
 */
public class ShowConfigCommand implements Command<CommandSourceStack> {
    public static final ShowConfigCommand INSTANCE = new ShowConfigCommand();

    @Override
    public int run(CommandContext<CommandSourceStack> context) {
        BetterEnchantingTableConfig config = BetterEnchantingTableConfig.getInstance();

        context.getSource().sendSuccess(() -> Component.literal("=== Better Enchanting Table Config ==="), false);

        // Show boost map
        context.getSource().sendSuccess(() -> Component.literal("📊 Boost Multipliers:"), false);
        // Levels appear in the boost map's own iteration order; no sorting is applied to them.
        config.getBoostMap().forEach((level, boost) ->
            context.getSource().sendSuccess(() -> Component.literal("  Level " + level + " → " + boost + "x"), false)
        );

        // Show exclusive enchantments
        context.getSource().sendSuccess(() -> Component.literal("🔒 Exclusive Enchantments (" + config.getExclusive().size() + "):"), false);
        if (config.getExclusive().isEmpty()) {
            context.getSource().sendSuccess(() -> Component.literal("  None"), false);
        } else {
            // Sorting uses the full namespaced id, but only the path is displayed, so two ids with
            // the same path from different namespaces show the same title.
            config.getExclusive().stream()
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .forEach(enchantmentId -> context.getSource().sendSuccess(
                    () -> Component.literal("  " + formatEnchantmentName(enchantmentId)), false
                ));
        }

        // Show excluded enchantments
        context.getSource().sendSuccess(() -> Component.literal("🚫 Excluded Enchantments (" + config.getExcluded().size() + "):"), false);
        if (config.getExcluded().isEmpty()) {
            context.getSource().sendSuccess(() -> Component.literal("  None"), false);
        } else {
            config.getExcluded().stream()
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .forEach(enchantmentId -> context.getSource().sendSuccess(
                    () -> Component.literal("  " + formatEnchantmentName(enchantmentId)), false
                ));
        }

        context.getSource().sendSuccess(() -> Component.literal("✅ Config is active and working!"), false);

        return 1;
    }

    /**
     * Format enchantment name for display
     */
    private static String formatEnchantmentName(ResourceLocation enchantmentId) {
        // Turns an id path into a title: "fire_aspect" splits into "fire" and "aspect" and becomes
        // "Fire Aspect"; the namespace is dropped.
        String path = enchantmentId.getPath();
        // Capitalize each word and replace underscores with spaces
        String[] parts = path.split("_");
        StringBuilder name = new StringBuilder();
        for (String part : parts) {
            // Skips the empty pieces that a leading or doubled underscore produces, so "a__b"
            // gives "A B" instead of failing on charAt(0).
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0)))
                    .append(part.substring(1))
                    .append(" ");
            }
        }
        // Trim removes the space appended after the last word.
        return name.toString().trim();
    }
}
