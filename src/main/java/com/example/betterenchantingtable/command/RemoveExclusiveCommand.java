/*
 * Handles a command that takes one enchantment id out of the configured exclusive set. An id not
 * in the set gets a failure message and result 0; an id that is present is removed and the command
 * returns 1.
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
 * Command to remove enchantments from the exclusive list
 */
public class RemoveExclusiveCommand implements Command<CommandSourceStack> {
    public static final RemoveExclusiveCommand INSTANCE = new RemoveExclusiveCommand();

    @Override
    public int run(CommandContext<CommandSourceStack> context) {
        ResourceLocation enchantment = ResourceLocationArgument.getId(context, "enchantment");
        BetterEnchantingTableConfig config = BetterEnchantingTableConfig.getInstance();

        // Membership is the only check: neither validity nor the treasure tag is tested, so any
        // stored id can be removed.
        if (!config.isExclusive(enchantment)) {
            context.getSource().sendFailure(Component.literal("❌ " + enchantment + " is not in the exclusive list!"));
            return 0;
        }

        config.removeExclusive(enchantment);

        context.getSource().sendSuccess(
            () -> Component.literal("✅ Removed " + enchantment + " from exclusive enchantments"),
            false
        );
        return 1;
    }
}
