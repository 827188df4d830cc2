// Stand-in for Minecraft's Level: blocks and block entities by position.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    public final Random random = new Random();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final RegistryAccess registryAccess;
    private final boolean isClientSide;

    protected Level(RegistryAccess registryAccess, boolean isClientSide) {
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Puts a block there with a new block entity of its own, or clears the place for air. */
    public void setBlock(BlockPos pos, BlockState state) {
        // Every call makes a fresh block entity, even for the same block, and no height check,
        // neighbour update or flags apply, unlike the game.
        BlockEntity blockEntity = state.getBlock().newBlockEntity();
        if (state.getBlock() == Blocks.AIR) blocks.remove(pos); else blocks.put(pos, state);
        if (blockEntity == null) blockEntities.remove(pos); else blockEntities.put(pos, blockEntity);
    }
}
