// Stand-in for NeoForge's EnchantmentLevelSetEvent: the level an enchanting table offers in a row, which listeners may change.
package net.neoforged.neoforge.event.enchanting;

import net.minecraft.core.BlockPos;
import net.neoforged.bus.api.Event;

public class EnchantmentLevelSetEvent extends Event {
    private final BlockPos pos;
    private final int enchantRow;
    private int enchantLevel;

    public EnchantmentLevelSetEvent(BlockPos pos, int enchantRow, int enchantLevel) {
        this.pos = pos;
        this.enchantRow = enchantRow;
        this.enchantLevel = enchantLevel;
    }

    public BlockPos getPos() {
        return pos;
    }

    public int getEnchantRow() {
        return enchantRow;
    }

    public int getEnchantLevel() {
        return enchantLevel;
    }

    public void setEnchantLevel(int enchantLevel) {
        this.enchantLevel = enchantLevel;
    }
}
