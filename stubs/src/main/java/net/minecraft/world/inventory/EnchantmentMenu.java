// Stand-in for Minecraft's EnchantmentMenu: the enchanting table's menu, with the levels it offers.
package net.minecraft.world.inventory;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.enchanting.EnchantmentLevelSetEvent;

public class EnchantmentMenu extends AbstractContainerMenu {
    // read by the mod's handlers by reflection, as in the game
    private final ContainerLevelAccess access;
    private final int[] enchantmentLevels = new int[3];

    public EnchantmentMenu(ContainerLevelAccess access) {
        this.access = access;
    }

    /** Offers a level in the top row, as the table does once an item is put in: mods may change it. */
    public int offerLevel(int level) {
        BlockPos pos = access.evaluate((world, blockPos) -> blockPos).orElseThrow();
        enchantmentLevels[0] = NeoForge.EVENT_BUS.post(new EnchantmentLevelSetEvent(pos, 0, level)).getEnchantLevel();
        return enchantmentLevels[0];
    }
}
