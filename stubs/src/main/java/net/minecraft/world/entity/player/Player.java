// Stand-in for Minecraft's Player: where a player is, what it holds and which menu it has open.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player {
    public AbstractContainerMenu containerMenu;
    private final Level level;
    private final BlockPos position;
    private final ItemStack mainHandItem = ItemStack.EMPTY;

    protected Player(Level level, BlockPos position) {
        this.level = level;
        this.position = position;
    }

    public Level level() {
        return level;
    }

    public BlockPos blockPosition() {
        return position;
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }
}
