// Stand-in for Minecraft's chiseled bookshelf block entity: a container of 6 book slots.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class ChiseledBookShelfBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[6];

    public ChiseledBookShelfBlockEntity() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Unlike the game, the block state's slot flags stay unchanged.
        items[slot] = stack;
    }
}
