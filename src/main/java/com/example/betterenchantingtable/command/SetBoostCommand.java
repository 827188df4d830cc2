/*
 * Handles a command that sets the boost multiplier for one enchantment level in the shared config.
 * It reads an integer level and a float multiplier and requires level 1 to 5 and multiplier 1.0 to
 * 10.0, both inclusive. The pair is stored only when both values fit.
 */
package com.example.betterenchantingtable.command;

import com.example.betterenchantingtable.BetterEnchantingTableConfig;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/**
 * Command to set boost multipliers for enchantment levels
 */
public class SetBoostCommand implements Command<CommandSourceStack> {
    public static final SetBoostCommand INSTANCE = new SetBoostCommand();

    @Override
    public int run(CommandContext<CommandSourceStack> context) {
        try {
            int level = IntegerArgumentType.getInteger(context, "level");
            float multiplier = FloatArgumentType.getFloat(context, "multiplier");

            // The bounds are checked here before anything is written; for example, level 6 or
            // multiplier 0.5 is rejected with result 0 and the config is left unchanged.
            if (level < 1 || level > 5) {
                context.getSource().sendFailure(Component.literal("❌ Level must be between 1 and 5"));
                return 0;
            }

            if (multiplier < 1.0f || multiplier > 10.0f) {
                context.getSource().sendFailure(Component.literal("❌ Multiplier must be between 1.0 and 10.0"));
                return 0;
            }

            BetterEnchantingTableConfig config = BetterEnchantingTableConfig.getInstance();
            config.setBoost(level, multiplier);

            context.getSource().sendSuccess(
                () -> Component.literal("✅ Set boost multiplier for level " + level + " enchantments to " + multiplier + "x"),
                false
            );
            return 1;

        } catch (NumberFormatException e) {
            context.getSource().sendFailure(Component.literal("❌ Invalid number format"));
            return 0;
        }
    }
}
