/*
 * Handles a command that asks the shared config to reload itself from its file and then reports
 * success to the sender.
 */
package com.example.betterenchantingtable.command;

import com.example.betterenchantingtable.BetterEnchantingTableConfig;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/**
 * Command to reload the config
 */
public class ReloadConfigCommand implements Command<CommandSourceStack> {
    public static final ReloadConfigCommand INSTANCE = new ReloadConfigCommand();

    @Override
    public int run(CommandContext<CommandSourceStack> context) {
        BetterEnchantingTableConfig config = BetterEnchantingTableConfig.getInstance();
        config.reload();

        context.getSource().sendSuccess(
            () -> Component.literal("✅ Config reloaded from file!"),
            false
        );

        // The result is 1 whenever reload returns normally; nothing here checks what reload
        // actually loaded.
        return 1;
    }
}
