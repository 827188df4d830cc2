/*
 * Checks how an enchanting table links to a chiseled bookshelf near it and what bonuses the link
 * gives, through the TestServer console that the whole run shares. Most blocks go in by
 * level.setBlock, which posts no event, so each test triggers discovery itself by using the table,
 * placing a block, clicking a shelf, loading a chunk or ticking, and then reads
 * BookshelfLinkHandler.getBonusesForTable. Each test uses positions of its own because the
 * handler's maps last the whole run.
 */
package com.example.betterenchantingtable;

import static com.example.betterenchantingtable.TestServer.CONSOLE;
import static com.example.betterenchantingtable.TestServer.book;
import static com.example.betterenchantingtable.TestServer.key;
import static com.example.betterenchantingtable.TestServer.setShelf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.junit.jupiter.api.Test;

class BookshelfLinkTest {
    private static final BetterEnchantingTableConfig CONFIG = BetterEnchantingTableConfig.getInstance();

    private static void setTable(BlockPos pos) {
        CONSOLE.level.setBlock(pos, Blocks.ENCHANTING_TABLE.defaultBlockState());
    }

    /**
     * Linked means the bonus map has at least one entry; the tests expect an empty map, not an
     * error, for a table with no link.
     */
    private static boolean linked(BlockPos table) {
        return !BookshelfLinkHandler.getBonusesForTable(table).isEmpty();
    }

    /** The particles of the next particle tick that were sent along the row z of this table and shelf. */
    private static List<ServerLevel.SentParticles> particlesAlong(BlockPos table) {
        // Clearing first drops the particles of earlier ticks; ten ticks hold one particle tick
        // whichever tick the server is on.
        CONSOLE.level.sentParticles.clear();
        CONSOLE.tick(10);
        // The shelves here lie along x, so a link's particles run at the table's centre z, apart
        // from the tables on neighbouring rows.
        return CONSOLE.level.sentParticles.stream().filter(p -> p.z() == table.getZ() + 0.5).toList();
    }

    @Test
    void eachBookGivesItsFirstEnchantmentThatIsNotExcludedTheBestScaledBoost() {
        BlockPos table = new BlockPos(100, 64, 100);
        setTable(table);
        // Two out, one up and one across is still in range.
        setShelf(table.offset(2, 1, -1),
                book("minecraft:sharpness", 3), book("minecraft:sharpness", 5),
                book("minecraft:soul_speed", 3, "minecraft:unbreaking", 2, "minecraft:protection", 4),
                book("minecraft:silk_touch", 1));
        // Bonuses are computed on use, so only the use needs the level-1 boost of 1.0; 5.25 is the
        // default.
        CONFIG.setBoost(1, 1.0f);
        try {
            CONSOLE.use(table);
        } finally {
            CONFIG.setBoost(1, 5.25f);
        }
        // 1 + (boost - 1) * level / max level: sharpness 5/5 with 3.5 beats 3/5; soul speed is excluded;
        // silk touch's 1 + (1.0 - 1) * 1/1 is not above 1
        assertEquals(Map.of(key("minecraft:sharpness"), 3.5, key("minecraft:unbreaking"), 3.0),
                BookshelfLinkHandler.getBonusesForTable(table));

        BlockPos level = new BlockPos(110, 64, 100);
        setTable(level);
        // Mending alone at level 1, with boost 5.25 for max level 1, gives 1 + 4.25 * 1/1 = 5.25.
        setShelf(level.offset(-1, 0, 2), book("minecraft:mending", 1));
        CONSOLE.use(level);
        assertEquals(Map.of(key("minecraft:mending"), 5.25), BookshelfLinkHandler.getBonusesForTable(level));
    }

    @Test
    void aShelfOneBlockOutOrTwoBlocksUpIsNotLinked() {
        BlockPos table = new BlockPos(120, 64, 100);
        setTable(table);
        // Directly beside the table is too close.
        setShelf(table.offset(1, 0, 0), book("minecraft:sharpness", 5));
        BlockPos below = new BlockPos(130, 64, 100);
        setTable(below);
        // Two blocks up is too high, though two out is in range.
        setShelf(below.offset(2, 2, 0), book("minecraft:sharpness", 5));
        CONSOLE.use(table);
        CONSOLE.use(below);
        // One tick also lets any discovery that runs on the tick happen, so no link is still to
        // come.
        CONSOLE.tick(1);
        assertFalse(linked(table));
        assertFalse(linked(below));
    }

    @Test
    void eachWayOfFindingATableLinksItByTheNextTick() {
        // FIRST_TICK_TABLE and its shelf were put in before TestServer's first tick.
        assertTrue(linked(TestServer.FIRST_TICK_TABLE), "the first server tick with a player near the table");

        BlockPos placedTable = new BlockPos(140, 64, 110);
        setShelf(placedTable.offset(2, 0, 0), book("minecraft:sharpness", 5));
        CONSOLE.place(placedTable, Blocks.ENCHANTING_TABLE);

        BlockPos placedShelf = new BlockPos(140, 64, 120);
        setTable(placedShelf);
        // The shelf is filled with no event after it is placed, so the books are read at the tick,
        // not on placement.
        CONSOLE.place(placedShelf.offset(0, 0, 2), Blocks.CHISELED_BOOKSHELF);
        TestServer.fill(placedShelf.offset(0, 0, 2), book("minecraft:sharpness", 5));

        BlockPos clickedShelf = new BlockPos(140, 64, 130);
        setTable(clickedShelf);
        setShelf(clickedShelf.offset(-2, 0, 0));
        // The empty shelf gets its book through the console's book action.
        CONSOLE.book(clickedShelf.offset(-2, 0, 0), ResourceLocation.parse("minecraft:sharpness"), 5);

        BlockPos loaded = new BlockPos(165, 70, 5);
        setTable(loaded);
        setShelf(loaded.offset(0, 0, 2), book("minecraft:sharpness", 5));
        // Chunk (10, 0) spans x 160 to 175 and z 0 to 15, so it holds the table at (165, 70, 5).
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(CONSOLE.level, new LevelChunk(new ChunkPos(10, 0))));

        List<BlockPos> tables = List.of(placedTable, placedShelf, clickedShelf, loaded);
        // No trigger links at once: all four tables wait for the next tick.
        tables.forEach(table -> assertFalse(linked(table), table.toString()));
        CONSOLE.tick(1);
        tables.forEach(table -> assertTrue(linked(table), table.toString()));
    }

    @Test
    void aLinkSendsWitchParticlesEveryTenTicksUntilEitherBlockGoes() {
        BlockPos brokenShelf = new BlockPos(180, 64, 101);
        BlockPos brokenTable = new BlockPos(180, 64, 102);
        BlockPos vanishedShelf = new BlockPos(180, 64, 103);
        for (BlockPos table : List.of(brokenShelf, brokenTable, vanishedShelf)) {
            setTable(table);
            setShelf(table.offset(2, 0, 0), book("minecraft:sharpness", 5));
            CONSOLE.use(table);
            List<ServerLevel.SentParticles> particles = particlesAlong(table);
            assertFalse(particles.isEmpty());
            for (ServerLevel.SentParticles particle : particles) {
                assertEquals(ParticleTypes.WITCH, particle.type());
                // Each particle lies strictly between the table centre and the centre of the shelf
                // two blocks east.
                assertTrue(particle.x() > table.getX() + 0.5 && particle.x() < table.getX() + 2.5, particle.toString());
            }
        }

        CONSOLE.breakBlock(brokenShelf.offset(2, 0, 0));
        // Breaking either block ends the link at once, with no tick needed.
        CONSOLE.breakBlock(brokenTable);
        assertFalse(linked(brokenShelf));
        assertFalse(linked(brokenTable));

        // The shelf becomes air with no event, so the link outlives the shelf until the next
        // particle tick finds it gone.
        CONSOLE.level.setBlock(vanishedShelf.offset(2, 0, 0), Blocks.AIR.defaultBlockState());
        assertTrue(linked(vanishedShelf));
        for (BlockPos table : List.of(brokenShelf, brokenTable, vanishedShelf)) {
            assertTrue(particlesAlong(table).isEmpty(), table.toString());
        }
        assertFalse(linked(vanishedShelf));
    }

    @Test
    void aTableInAnotherDimensionLinksToTheShelfThereAndSendsItsParticlesThere() {
        // This is a second level that the events below carry, so discovery and particles follow
        // the event's level, not CONSOLE.level.
        ServerLevel nether = new ServerLevel(CONSOLE.server.registryAccess());
        ServerPlayer player = new ServerPlayer(nether, new BlockPos(200, 64, 100));
        BlockPos placedTable = new BlockPos(200, 64, 101);
        BlockPos clickedShelf = new BlockPos(200, 64, 102);
        for (BlockPos table : List.of(placedTable, clickedShelf)) {
            nether.setBlock(table, Blocks.ENCHANTING_TABLE.defaultBlockState());
            nether.setBlock(table.offset(2, 0, 0), Blocks.CHISELED_BOOKSHELF.defaultBlockState());
            ((Container) nether.getBlockEntity(table.offset(2, 0, 0))).setItem(0, book("minecraft:sharpness", 5));
        }
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(nether, placedTable, Blocks.ENCHANTING_TABLE.defaultBlockState()));
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, clickedShelf.offset(2, 0, 0)));
        // Ticking the console serves this level's links too; the bonus lookup goes by position
        // only, and these positions are unused in CONSOLE.level.
        CONSOLE.tick(10);
        for (BlockPos table : List.of(placedTable, clickedShelf)) {
            assertTrue(linked(table), table.toString());
            assertTrue(nether.sentParticles.stream().anyMatch(p -> p.z() == table.getZ() + 0.5), table.toString());
        }
    }
}
