/*
 * Links each enchanting table to a nearby chiseled bookshelf and turns the enchanted books on that
 * shelf into per-enchantment multipliers. Event handlers for right-click, chunk load and block
 * placement add table positions to TABLES_NEEDING_UPDATE, and so does the first-tick scan. Every
 * server tick empties that set through updateTableBonuses, which reads the shelf and stores the
 * result in TABLE_BONUSES and ACTIVE_LINKS. On ticks where the overworld game time is a multiple
 * of ten, each active link is re-checked and particles are drawn from shelf to table. Other code
 * reads the results through getBonusesForTable or CURRENT_THREAD_BONUSES.
 */
package com.example.betterenchantingtable;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

/**
 * Every map below is static and keyed by table position, so all instances share one set of state.
 */
public class BookshelfLinkHandler {
    /**
     * Holds the bonus map last computed on the calling thread by updateTableBonuses. It is cleared
     * on that thread when a recompute finds no bonus, or when a table or link is dropped.
     */
    public static final ThreadLocal<Map<ResourceKey<Enchantment>, Double>> CURRENT_THREAD_BONUSES = new ThreadLocal<>();

    /**
     * Table position to an unmodifiable map of enchantment key to multiplier. An entry exists only
     * while at least one book on the linked shelf gives a multiplier above 1.0.
     */
    private static final Map<BlockPos, Map<ResourceKey<Enchantment>, Double>> TABLE_BONUSES = new ConcurrentHashMap<>();
    /**
     * Table to the shelf whose particles are drawn. It can hold a link even when the shelf has no
     * contributing books.
     */
    private static final Map<BlockPos, BlockPos> ACTIVE_LINKS = new ConcurrentHashMap<>();
    /**
     * Counts the particle passes made for each table and is passed on to
     * spawnMovingParticleStream.
     */
    private static final Map<BlockPos, Integer> PARTICLE_COUNTERS = new ConcurrentHashMap<>();
    /**
     * Measured in game ticks. At the normal 20 ticks per second this gives two particle passes per
     * second.
     */
    private static final long PARTICLE_INTERVAL = 10;
    /**
     * Table to the shelf it was last linked to. updateTableBonuses checks this shelf before it
     * searches again.
     */
    private static final Map<BlockPos, BlockPos> REGISTERED_LINKS = new ConcurrentHashMap<>();
    /**
     * A concurrent set, so event handlers can add positions while the tick handler copies and
     * clears it.
     */
    private static final Set<BlockPos> TABLES_NEEDING_UPDATE = Collections.newSetFromMap(new ConcurrentHashMap<>());
    // The level (dimension) each table was found in; the overworld when unknown
    private static final Map<BlockPos, ServerLevel> TABLE_LEVELS = new ConcurrentHashMap<>();

    // Startup scan trigger: runs once on the first server tick
    private volatile boolean scannedOnStart = false;
    // Use BetterEnchantingTable logger
    private static final Logger LOG = BetterEnchantingTable.LOGGER;

    /**
     * Runs after each server tick. The overworld supplies both the fallback level for tables with
     * no recorded level and the clock for the particle interval.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        ServerLevel serverLevel = event.getServer().overworld();

        // The startup scan only looks near players who are in the overworld at the first tick.
        // Other tables are found later by chunk load, placement or right-click.
        if (!scannedOnStart) {
            try {
                serverLevel.players().forEach(player -> {
                    BlockPos center = player.blockPosition();
                    // A radius of 16 with dy from -2 to 2 checks 33 × 33 × 5 = 5,445 blocks per
                    // player.
                    int radiusX = 16;
                    int radiusZ = 16;

                    for (int dx = -radiusX; dx <= radiusX; dx++) {
                        for (int dz = -radiusZ; dz <= radiusZ; dz++) {
                            for (int dy = -2; dy <= 2; dy++) {
                                BlockPos p = center.offset(dx, dy, dz);

                                if (serverLevel.getBlockState(p).getBlock() == Blocks.ENCHANTING_TABLE) {
                                    initializeEnchantingTable(serverLevel, p);

                                    TABLES_NEEDING_UPDATE.add(p);
                                }
                            }
                        }
                    }
                });

                if (!TABLES_NEEDING_UPDATE.isEmpty()) {
                    // Loops over a snapshot so the shared set is not walked while it is in use.
                    Set<BlockPos> toUpdate = new HashSet<>(TABLES_NEEDING_UPDATE);
                    for (BlockPos tablePos : toUpdate) {
                        try {
                            BetterEnchantingTable.LOGGER.info("⚡ [Startup Scan] Initializing table at {}", tablePos);
                            // Uses the level the table was recorded in, so tables in other
                            // dimensions are read from the right level.
                            updateTableBonuses(TABLE_LEVELS.getOrDefault(tablePos, serverLevel), tablePos);
                        } catch (Exception e) {
                            LOG.error("Error initializing table {}: {}", tablePos, e.getMessage(), e);
                        }
                    }
                    TABLES_NEEDING_UPDATE.clear();
                }
            } catch (Exception e) {
                LOG.warn("Startup scan failed: {}", e.getMessage());
            } finally {
                // Set in finally, so the scan runs only once even when it throws part-way.
                scannedOnStart = true;
            }
        }

        if (!TABLES_NEEDING_UPDATE.isEmpty()) {
            // Same drain as the startup pass; marks made by any handler since the last tick are
            // handled here.
            Set<BlockPos> toUpdate = new HashSet<>(TABLES_NEEDING_UPDATE);
            for (BlockPos tablePos : toUpdate) {
                try {
                    BetterEnchantingTable.LOGGER.info("⚡ [onServerTick] Updating table at {}", tablePos);
                    updateTableBonuses(TABLE_LEVELS.getOrDefault(tablePos, serverLevel), tablePos);
                } catch (Exception e) {
                    LOG.error("Error updating bonuses for table {}: {}", tablePos, e.getMessage(), e);
                }
            }
            TABLES_NEEDING_UPDATE.clear();
        }

        // The time comes from the overworld even for links in other levels, so every link is drawn
        // on the same ticks.
        long currentTime = serverLevel.getGameTime();
        if (currentTime % PARTICLE_INTERVAL == 0) {
            // Copied because entries are removed from ACTIVE_LINKS inside the loop.
            Map<BlockPos, BlockPos> activeLinksCopy = new HashMap<>(ACTIVE_LINKS);

            for (Map.Entry<BlockPos, BlockPos> entry : activeLinksCopy.entrySet()) {
                BlockPos tablePos = entry.getKey();
                BlockPos bookshelfPos = entry.getValue();
                ServerLevel linkLevel = TABLE_LEVELS.getOrDefault(tablePos, serverLevel);

                try {
                    // When either the table or the shelf has changed, all state for that table is
                    // dropped. The table is only linked again after something marks it for update.
                    if (linkLevel.getBlockState(tablePos).getBlock() != Blocks.ENCHANTING_TABLE ||
                        linkLevel.getBlockState(bookshelfPos).getBlock() != Blocks.CHISELED_BOOKSHELF) {
                        ACTIVE_LINKS.remove(tablePos);
                        REGISTERED_LINKS.remove(tablePos);
                        PARTICLE_COUNTERS.remove(tablePos);
                        TABLE_BONUSES.remove(tablePos);
                        // This clears only the server thread's ThreadLocal, not the one on any
                        // other thread.
                        CURRENT_THREAD_BONUSES.remove();
                        continue;
                    }

                    // The counter starts at 0 on the first pass and rises by one on each later
                    // pass.
                    int counter = PARTICLE_COUNTERS.getOrDefault(tablePos, 0);
                    PARTICLE_COUNTERS.put(tablePos, counter + 1);

                    spawnMovingParticleStream(linkLevel, bookshelfPos, tablePos, counter);

                } catch (Exception e) {
                    LOG.warn("Error while processing active link for table {}: {}", tablePos, e.getMessage());
                }
            }
        }
    }

    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.RightClickBlock event) {
        // Event fires on both sides; state is only kept on the server.
        if (event.getLevel().isClientSide()) return;

        if (event.getLevel().getBlockState(event.getPos()).getBlock() == Blocks.ENCHANTING_TABLE) {
            // initializeEnchantingTable(level, pos) is safe to call
            initializeEnchantingTable(event.getLevel(), event.getPos());

            // mark for update and recompute only on server side
            if (event.getLevel() instanceof ServerLevel serverLevel) {
                // Recomputed at once below and again on the next tick through this mark. Bonuses
                // are therefore stored before the tick runs.
                TABLES_NEEDING_UPDATE.add(event.getPos());

                updateTableBonuses(serverLevel, event.getPos());
            }
        }
    }


    /**
     * First tries the remembered shelf, then searches for a new one, then stores the bonuses and
     * the link. It finishes by setting or clearing the ThreadLocal for this thread.
     */
    private void updateTableBonuses(ServerLevel level, BlockPos tablePos) {
        Map<ResourceKey<Enchantment>, Double> bonuses = new HashMap<>();
        BlockPos foundBookshelfPos = null;
        int totalBooksFound = 0;
        int validBooksProcessed = 0;

        // 1) Проверяем зарегистрированную полку
        BlockPos registeredBookshelfPos = REGISTERED_LINKS.get(tablePos);
        if (registeredBookshelfPos != null) {
            foundBookshelfPos = registeredBookshelfPos;

            // A remembered shelf that still stands is used even if its block entity is not a
            // Container. In that case no books are counted, but the link is kept.
            if (level.getBlockState(registeredBookshelfPos).getBlock() == Blocks.CHISELED_BOOKSHELF) {
                BlockEntity be = level.getBlockEntity(registeredBookshelfPos);
                if (be instanceof Container container) {
                    int[] results = processBookshelfContents(container, level, bonuses);
                    totalBooksFound = results[0];
                    validBooksProcessed = results[1];
                }
            } else {
                // связи больше нет — удаляем всё
                REGISTERED_LINKS.remove(tablePos);
                // Clearing foundBookshelfPos below lets step 2 look for a replacement shelf in the
                // same call.
                ACTIVE_LINKS.remove(tablePos);
                TABLE_BONUSES.remove(tablePos);
                // Не удаляем CURRENT_THREAD_BONUSES здесь — вынесем очищение в конце таким образом
                foundBookshelfPos = null;
            }
        }

        // 2) Если ничего не найдено — ищем ближайший шкаф
        if (foundBookshelfPos == null) {
            // Only the outer ring around the table is searched, so a shelf directly next to the
            // table is never found.
            foundBookshelfPos = findNearestChiseledBookshelf(level, tablePos);
            if (foundBookshelfPos != null) {
                REGISTERED_LINKS.put(tablePos, foundBookshelfPos);
                BlockEntity be = level.getBlockEntity(foundBookshelfPos);
                if (be instanceof Container container) {
                    int[] results = processBookshelfContents(container, level, bonuses);
                    totalBooksFound = results[0];
                    validBooksProcessed = results[1];
                }
            }
        }

        // 3) Сохраняем бонусы в TABLE_BONUSES при наличии
        if (totalBooksFound > 0 && !bonuses.isEmpty()) {
            Map<ResourceKey<Enchantment>, Double> unmodifiable = Collections.unmodifiableMap(new HashMap<>(bonuses));
            TABLE_BONUSES.put(tablePos, unmodifiable);
            // Debug: показать содержимое
            for (Map.Entry<ResourceKey<Enchantment>, Double> entry : bonuses.entrySet()) {
                BetterEnchantingTable.LOGGER.info("  - {}: {}x",
                        entry.getKey().location(), entry.getValue());
            }
        }

        // 4) Управление связями
        if (foundBookshelfPos != null) {
            // The link is kept even when the shelf gave no bonus, so particles still show for a
            // shelf with no contributing books.
            ACTIVE_LINKS.put(tablePos, foundBookshelfPos);
        } else {
            ACTIVE_LINKS.remove(tablePos);
        }

        // 5) В конце кладём бонусы в ThreadLocal ТОЛЬКО если есть бонусы
        if (totalBooksFound > 0 && !bonuses.isEmpty()) {
            Map<ResourceKey<Enchantment>, Double> unmodifiable = Collections.unmodifiableMap(new HashMap<>(bonuses));
            TABLE_BONUSES.put(tablePos, unmodifiable);
            try {
                CURRENT_THREAD_BONUSES.set(unmodifiable);
            } catch (Exception ignored) { }
        } else {
            // With no contributing book, the table ends with no stored bonuses, and this thread's
            // ThreadLocal is cleared.
            TABLE_BONUSES.remove(tablePos);
            CURRENT_THREAD_BONUSES.remove();
        }
    }

    /**
     * Only queues the table; the bonuses change on the next server tick.
     */
    public static void markTableForUpdate(BlockPos tablePos) {
        TABLES_NEEDING_UPDATE.add(tablePos);
    }

    // Lightweight initializer used by startup scan, chunk load, interaction and block placement.
    public static void initializeEnchantingTable(Level level, BlockPos tablePos) {
        // Client-side calls do nothing. On the server the position is queued, and a ServerLevel is
        // also recorded for it.
        if (!level.isClientSide()) {
            // mark for re-evaluation on server tick
            TABLES_NEEDING_UPDATE.add(tablePos);
            if (level instanceof ServerLevel serverLevel) TABLE_LEVELS.put(tablePos, serverLevel);
        }
    }

    @SubscribeEvent
    public void onBlockBroken(BlockEvent.BreakEvent event) {
        // Only server levels keep link state.
        if (!(event.getLevel() instanceof ServerLevel)) return;

        BlockPos brokenPos = event.getPos();

        if (event.getState().getBlock() == Blocks.CHISELED_BOOKSHELF) {
            // Each table linked to the broken shelf loses its bonuses and is queued. The next tick
            // then searches for another shelf around it.
            REGISTERED_LINKS.entrySet().removeIf(entry -> {
                if (entry.getValue().equals(brokenPos)) {
                    BlockPos tablePos = entry.getKey();
                    TABLES_NEEDING_UPDATE.add(tablePos);
                    TABLE_BONUSES.remove(tablePos);
                    return true;
                }
                return false;
            });

            // Also drops particle links that point at the broken shelf, including any whose
            // REGISTERED_LINKS entry was already gone.
            ACTIVE_LINKS.entrySet().removeIf(entry -> entry.getValue().equals(brokenPos));
        }
        else if (event.getState().getBlock() == Blocks.ENCHANTING_TABLE) {
            // При разрушении стола убираем всё связанное с ним
            REGISTERED_LINKS.remove(brokenPos);
            // Breaking a table removes its link, counter and bonuses, but not its queue mark or
            // recorded level.
            ACTIVE_LINKS.remove(brokenPos);
            PARTICLE_COUNTERS.remove(brokenPos);
            TABLE_BONUSES.remove(brokenPos);
            CURRENT_THREAD_BONUSES.remove();
        }
    }

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        // Scans every column of the loaded chunk over the full height. For a height of 384 that is
        // 16 × 16 × 384 = 98,304 block checks per chunk.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        // Assumes the loaded chunk is a LevelChunk; the cast throws for any other chunk type.
        LevelChunk chunk = (LevelChunk) event.getChunk();
        ChunkPos chunkPos = chunk.getPos();

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // getMaxY is treated as exclusive, so y runs from the lowest block up to one below
                // it.
                for (int y = serverLevel.getMinY(); y < serverLevel.getMaxY(); y++) {
                    BlockPos pos = new BlockPos(
                            chunkPos.getMinBlockX() + x,
                            y,
                            chunkPos.getMinBlockZ() + z
                    );

                    if (serverLevel.getBlockState(pos).getBlock() == Blocks.ENCHANTING_TABLE) {
                        initializeEnchantingTable(serverLevel, pos);

                        TABLES_NEEDING_UPDATE.add(pos);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Placing a chiseled shelf queues tables up to 2 blocks away in x and z, at the shelf's
        // height or one block above it.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        BlockPos placedPos = event.getPos();

        if (event.getPlacedBlock().getBlock() == Blocks.CHISELED_BOOKSHELF) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    for (int dy = 0; dy <= 1; dy++) {
                        BlockPos checkPos = placedPos.offset(dx, dy, dz);
                        if (serverLevel.getBlockState(checkPos).getBlock() == Blocks.ENCHANTING_TABLE) {
                            initializeEnchantingTable(serverLevel, checkPos);

                            TABLES_NEEDING_UPDATE.add(checkPos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans only the outer ring of a 5 × 5 square at the table's height and one block above: 16
     * columns × 2 heights = 32 positions. Returns the closest shelf or null.
     */
    private BlockPos findNearestChiseledBookshelf(Level level, BlockPos tablePos) {
        BlockPos nearestBookshelf = null;
        double nearestDistance = Double.MAX_VALUE;

        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Skips any column whose dx and dz are both in -1..1, which leaves only the outer
                // ring.
                if (Math.abs(dx) != 2 && Math.abs(dz) != 2) continue;

                for (int dy = 0; dy <= 1; dy++) {
                    BlockPos checkPos = tablePos.offset(dx, dy, dz);

                    boolean isBookshelf = level.getBlockState(checkPos).getBlock() == Blocks.CHISELED_BOOKSHELF;

                    if (isBookshelf) {
                        // Squared distance. An offset of (2,0,0) gives 4, (2,1,0) gives 5 and
                        // (2,0,2) gives 8.
                        double distance = tablePos.distSqr(checkPos);
                        // The strict less-than keeps the first shelf found on a tie, and dx runs
                        // upward from -2.
                        if (distance < nearestDistance) {
                            nearestDistance = distance;
                            nearestBookshelf = checkPos;
                        }
                    }
                }
            }
        }

        return nearestBookshelf;
    }

    /**
     * Adds each enchanted book's bonus to the shared map. Returns {enchanted books seen, books
     * that gave a bonus}.
     */
    private int[] processBookshelfContents(Container container, Level level, Map<ResourceKey<Enchantment>, Double> bonuses) {
        int totalBooksFound = 0;
        int validBooksProcessed = 0;
        int size = container.getContainerSize();

        BetterEnchantingTable.LOGGER.info("[processBookshelfContents] Processing {} slots", size);

        for (int slot = 0; slot < size; slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack.isEmpty()) {
                BetterEnchantingTable.LOGGER.debug("[processBookshelfContents] Slot {} is empty", slot);
                continue;
            }

            // Only enchanted books count; other items in the shelf are skipped and not counted.
            boolean isEnchantedBook = stack.getItem() == Items.ENCHANTED_BOOK;
            BetterEnchantingTable.LOGGER.info("[processBookshelfContents] Slot {}: Is Enchanted Book: {}", slot, isEnchantedBook);

            if (!isEnchantedBook) {
                continue;
            }

            totalBooksFound++;

            // Each book adds at most one enchantment, even when it stores several.
            if (processFirstEnchantmentFromBook(stack, level, bonuses)) {
                validBooksProcessed++;
                BetterEnchantingTable.LOGGER.info("[processBookshelfContents] Slot {} contributed one enchantment to bonuses", slot);
            } else {
                BetterEnchantingTable.LOGGER.info("[processBookshelfContents] Slot {} has no valid enchantments", slot);
            }
        }

        BetterEnchantingTable.LOGGER.info("[processBookshelfContents] Final: {} books found, {} contributed enchantments", totalBooksFound, validBooksProcessed);
        return new int[]{totalBooksFound, validBooksProcessed};
    }

    private static boolean processFirstEnchantmentFromBook(ItemStack stack, Level level, Map<ResourceKey<Enchantment>, Double> bonuses) {
        // Bonuses are only computed with a ServerLevel; any other level gives no bonus.
        if (!(level instanceof ServerLevel serverLevel)) {
            return false;
        }

        serverLevel.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
        // Enchanted books keep their enchantments in STORED_ENCHANTMENTS. ENCHANTMENTS is read
        // only when that is missing or empty.
        ItemEnchantments enchants = stack.get(DataComponents.STORED_ENCHANTMENTS);

        if (enchants == null || enchants.isEmpty()) {
            BetterEnchantingTable.LOGGER.debug("[processFirstEnchantmentFromBook] No STORED_ENCHANTMENTS, trying ENCHANTMENTS...");
            enchants = stack.get(DataComponents.ENCHANTMENTS);
        }

        if (enchants == null || enchants.isEmpty()) {
            BetterEnchantingTable.LOGGER.debug("[processFirstEnchantmentFromBook] Book has no enchantments: {}", stack);
            return false;
        }

        BetterEnchantingTable.LOGGER.info("[processFirstEnchantmentFromBook] Book has {} enchantments, processing first valid one", enchants.size());

        // Stops at the first enchantment in iteration order that gives a multiplier above 1.0.
        // Unresolvable, excluded and low ones are skipped.
        for (Holder<Enchantment> holder : enchants.keySet()) {
            int bookEnchantmentLevel = enchants.getLevel(holder);

            Optional<ResourceKey<Enchantment>> keyOpt = holder.unwrapKey();
            if (keyOpt.isEmpty()) {
                BetterEnchantingTable.LOGGER.warn("[processFirstEnchantmentFromBook] Could not unwrap key for enchantment holder: {}", holder);
                continue;
            }

            ResourceKey<Enchantment> key = keyOpt.get();
            ResourceLocation enchantmentId = key.location();

            if (BetterEnchantingTableConfig.getInstance().isExcluded(enchantmentId)) {
                BetterEnchantingTable.LOGGER.debug("[processFirstEnchantmentFromBook] Skipping excluded enchantment: {}", enchantmentId);
                continue;
            }

            Enchantment enchantment = holder.value();
            int maxLevel = enchantment.getMaxLevel();

            double baseMultiplier = BetterEnchantingTableConfig.getInstance().getBoostForMaxLevel(maxLevel);
            // Scales from 1.0 up to the configured boost by book level over max level. With a
            // boost of 2.0, a max level of 5 and a book at level 3, the result is 1 + 1.0 × 0.6 =
            // 1.6.
            double levelMultiplier = 1.0 + (baseMultiplier - 1.0) * ((double) bookEnchantmentLevel / maxLevel);

            BetterEnchantingTable.LOGGER.info("[processFirstEnchantmentFromBook] PROCESSING: Enchantment: {} | Level: {}/{} | Multiplier: {}x", enchantmentId, bookEnchantmentLevel, maxLevel, levelMultiplier);

            // A configured boost of 1.0 or less never gives more than 1.0, so such enchantments
            // are always skipped.
            if (levelMultiplier > 1.0) {
                double currentBoost = bonuses.getOrDefault(key, 1.0);
                // Берём МАКСИМУМ (максимум, самый лучший множитель)
                double newBoost = Math.max(currentBoost, levelMultiplier);
                bonuses.put(key, newBoost);
                BetterEnchantingTable.LOGGER.info("[processFirstEnchantmentFromBook] Applied frequency boost: {}x for {} (FIRST from book)", newBoost, enchantmentId);
                return true;
            } else {
                BetterEnchantingTable.LOGGER.info("[processFirstEnchantmentFromBook] ⚠Multiplier too low: {}x for {}", levelMultiplier, enchantmentId);
                continue;
            }
        }

        BetterEnchantingTable.LOGGER.debug("[processFirstEnchantmentFromBook] No valid enchantments found in book");
        return false;
    }

    /**
     * Spawns one or two witch particles at random points between 20% and 80% of the way from shelf
     * to table, both points taken 0.75 above the block base. For example, a shelf at x=0 and a
     * table at x=2 give x = 0.5 + 2.0 × t, so t = 0.5 lands at 1.5.
     */
    private static void spawnMovingParticleStream(ServerLevel serverLevel, BlockPos shelfPos, BlockPos tablePos, int counter) {
        try {
            double sx = shelfPos.getX() + 0.5;
            double sy = shelfPos.getY() + 0.75;
            double sz = shelfPos.getZ() + 0.5;
            double tx = tablePos.getX() + 0.5;
            double ty = tablePos.getY() + 0.75;
            double tz = tablePos.getZ() + 0.5;

            int particlesToSpawn = 1 + serverLevel.random.nextInt(2);

            for (int i = 0; i < particlesToSpawn; i++) {
                double t = 0.2 + serverLevel.random.nextDouble() * 0.6;
                double px = sx + (tx - sx) * t;
                double py = sy + (ty - sy) * t;
                double pz = sz + (tz - sz) * t;

                // A tiny spread with zero speed keeps each particle almost exactly on the line
                // between shelf and table.
                double spread = 0.001;
                serverLevel.sendParticles(
                        ParticleTypes.WITCH,
                        px, py, pz,
                        1,
                        spread, spread, spread,
                        0.0
                );
            }
        } catch (Exception e) {
            LOG.warn("Failed to spawn moving particles: {}", e.getMessage());
        }
    }

    /**
     * Returns the stored unmodifiable map, or an empty map when the table has no bonuses, so
     * callers never get null.
     */
    public static Map<ResourceKey<Enchantment>, Double> getBonusesForTable(BlockPos tablePos) {
        Map<ResourceKey<Enchantment>, Double> bonuses = TABLE_BONUSES.get(tablePos);
        return bonuses == null ? Collections.emptyMap() : bonuses;
    }

    /**
     * Logs each stored multiplier for the table, or a single line when there is none.
     */
    public static void debugCurrentBonuses(BlockPos tablePos) {
        Map<ResourceKey<Enchantment>, Double> bonuses = TABLE_BONUSES.get(tablePos);
        if (bonuses != null && !bonuses.isEmpty()) {
            BetterEnchantingTable.LOGGER.info("🔍 DEBUG: Bonuses for table at {}:", tablePos);
            for (Map.Entry<ResourceKey<Enchantment>, Double> entry : bonuses.entrySet()) {
                BetterEnchantingTable.LOGGER.info("  - {}: {}x", entry.getKey().location(), entry.getValue());
            }
        } else {
            BetterEnchantingTable.LOGGER.info("🔍 DEBUG: No bonuses for table at {}", tablePos);
        }
    }
}
