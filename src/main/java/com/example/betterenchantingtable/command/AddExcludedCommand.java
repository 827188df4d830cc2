/*
 * Handles a command that adds one enchantment id to the configured excluded set. It reads the
 * "enchantment" argument, rejects ids the config does not accept as valid for the running server,
 * and rejects ids already excluded. Otherwise it adds the id and reports back; the return value is
 * 1 on success and 0 on rejection.
 */
package com.example.betterenchantingtable.command;

import com.example.betterenchantingtable.BetterEnchantingTableConfig;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Command to add enchantments to the excluded list
 */
public class AddExcludedCommand implements Command<CommandSourceStack> {
    /**
     * Shared instance; run keeps no fields, so one object can serve every invocation.
     */
    public static final AddExcludedCommand INSTANCE = new AddExcludedCommand();

    @Override
    public int run(CommandContext<CommandSourceStack> context) {
        ResourceLocation enchantment = ResourceLocationArgument.getId(context, "enchantment");
        BetterEnchantingTableConfig config = BetterEnchantingTableConfig.getInstance();

        // Check if it's a valid enchantment
        if (!config.isValidEnchantment(enchantment, context.getSource().getServer())) {
            context.getSource().sendFailure(Component.literal("❌ " + enchantment + " is not a valid enchantment!"));
            return 0;
        }

        // The duplicate check stops a repeated add from reporting success for an id that is
        // already present.
        if (config.isExcluded(enchantment)) {
            context.getSource().sendFailure(Component.literal("❌ " + enchantment + " is already in the excluded list!"));
            return 0;
        }

        config.addExcluded(enchantment);

        context.getSource().sendSuccess(
            () -> Component.literal("✅ Added " + enchantment + " to excluded enchantments"),
            false
        );
        return 1;
    }
}
