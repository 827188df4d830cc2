/*
 * Handles a command that removes one enchantment id from the configured excluded set. If the id is
 * absent it replies with a failure and returns 0; otherwise it removes the id and returns 1.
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
 * Command to remove enchantments from the excluded list
 */
public class RemoveExcludedCommand implements Command<CommandSourceStack> {
    public static final RemoveExcludedCommand INSTANCE = new RemoveExcludedCommand();

    @Override
    public int run(CommandContext<CommandSourceStack> context) {
        ResourceLocation enchantment = ResourceLocationArgument.getId(context, "enchantment");
        BetterEnchantingTableConfig config = BetterEnchantingTableConfig.getInstance();

        // No registry validity check is made here, so an id the server's registry no longer holds
        // can still be removed as long as the config has it.
        if (!config.isExcluded(enchantment)) {
            context.getSource().sendFailure(Component.literal("❌ " + enchantment + " is not in the excluded list!"));
            return 0;
        }

        config.removeExcluded(enchantment);

        context.getSource().sendSuccess(
            () -> Component.literal("✅ Removed " + enchantment + " from excluded enchantments"),
            false
        );
        return 1;
    }
}
