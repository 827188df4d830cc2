// Stand-in for NeoForge's BlockEvent: a block placed or broken in a level.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;

public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    /** Posted once an entity has placed the block. */
    public static class EntityPlaceEvent extends BlockEvent {
        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placedBlock) {
            super(level, pos, placedBlock);
        }

        public BlockState getPlacedBlock() {
            return getState();
        }
    }

    /** Posted before a player breaks the block. */
    public static class BreakEvent extends BlockEvent {
        /**
         * Takes no player, unlike NeoForge's BreakEvent, which can also be cancelled.
         */
        public BreakEvent(LevelAccessor level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }
    }
}
