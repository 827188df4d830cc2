// Stand-in for Minecraft's Block: a kind of block, by name, and the block entity it holds, if any.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final Supplier<BlockEntity> blockEntity;
    private final BlockState defaultState = new BlockState(this);

    public Block(String name, Supplier<BlockEntity> blockEntity) {
        this.name = name;
        this.blockEntity = blockEntity;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public BlockEntity newBlockEntity() {
        return blockEntity == null ? null : blockEntity.get();
    }

    @Override
    public String toString() {
        return name;
    }
}
