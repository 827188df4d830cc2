// Stand-in for Minecraft's Blocks: the blocks the mod tells apart.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;

public class Blocks {
    public static final Block AIR = new Block("air", null);
    public static final Block ENCHANTING_TABLE = new Block("enchanting_table", null);
    public static final Block CHISELED_BOOKSHELF = new Block("chiseled_bookshelf", ChiseledBookShelfBlockEntity::new);
}
