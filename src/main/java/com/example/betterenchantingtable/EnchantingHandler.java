/*
 * Reacts to NeoForge enchanting events. When a player enchants an item, it finds the table's
 * position through the player's open EnchantmentMenu and fetches the per-enchantment bonus map
 * that BookshelfLinkHandler holds for that position. It then reads the enchantments already on the
 * item without changing their levels. For each one with a positive bonus, it records the
 * enchantment id for the player and sends a chat notice. The player, the item and the menu's level
 * access are found by trying several member names through reflection, and any failure ends the
 * handler quietly. Recorded ids live in a static map keyed by player, which other code reads or
 * clears through the two public static methods.
 */
package com.example.betterenchantingtable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.enchanting.EnchantmentLevelSetEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEnchantItemEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class EnchantingHandler {
    private static final Random RANDOM = new Random();
    /**
     * Shared by every instance, since it is static. Each player's set is created on that player's
     * first boosted enchantment and holds enchantment ids, not levels.
     */
    private static final Map<ServerPlayer, Set<ResourceLocation>> PLAYER_BOOSTED_ENCHANTMENTS = new HashMap<>();

    @SubscribeEvent
    public void onEnchantmentLevelSet(EnchantmentLevelSetEvent event) {
        // Only logs the slot's position and level; the event itself is left unchanged.
        try {
            BetterEnchantingTable.LOGGER.debug("EnchantmentLevelSetEvent - pos: {}, level: {}",
                    event.getPos(), event.getEnchantLevel());
        } catch (Exception e) {
            BetterEnchantingTable.LOGGER.error("Error in EnchantmentLevelSetEvent: {}", e.getMessage());
        }
    }

    @SubscribeEvent
    public void onPlayerEnchantItem(PlayerEnchantItemEvent event) {
        try {
            if (event == null) return;

            // Each lookup below returns null on failure rather than throwing, so every guard
            // simply ends the handler with nothing recorded.
            ServerPlayer player = getPlayerFromEvent(event);
            if (player == null || player.level() == null) return;

            ItemStack stack = getItemStackFromEvent(event);
            if (stack == null || stack.isEmpty()) return;

            BlockPos tablePos = resolveTablePosFromPlayerContainer(player);
            if (tablePos == null) return;
            Map<ResourceKey<Enchantment>, Double> tableBonuses =
                    BookshelfLinkHandler.getBonusesForTable(tablePos);
            // A table with no linked bonuses cannot boost anything, so the item's enchantments are
            // not even read.
            if (tableBonuses == null || tableBonuses.isEmpty()) return;

            // updateEnchantments is used here only to walk the item's current enchantments; the
            // lambda reads levels but sets none, so the stack keeps its enchantments as they were.
            EnchantmentHelper.updateEnchantments(stack, mutable -> {
                Set<Holder<Enchantment>> holders = mutable.keySet();
                for (Holder<Enchantment> holder : holders) {
                    // Each enchantment gets its own try block, so one failing entry is logged and
                    // the rest are still checked.
                    try {
                        Optional<ResourceKey<Enchantment>> keyOpt = holder.unwrapKey();
                        // Bonuses are keyed by ResourceKey, so a holder with no registry key
                        // cannot match and is skipped.
                        if (keyOpt.isEmpty()) continue;

                        ResourceKey<Enchantment> key = keyOpt.get();
                        int originalLevel = mutable.getLevel(holder);

                        double bonus = getBonusForEnchantment(tablePos, key);
                        if (bonus > 0.0) {
                            // The original level is passed for both level arguments, so the
                            // message reports an appearance, not a level change.
                            trackBoostedEnchantment(player, key.location(),
                                    originalLevel, originalLevel, bonus);
                        }
                    } catch (Exception e) {
                        BetterEnchantingTable.LOGGER.error("DEBUG: Error while checking enchantment: {}",
                                e.getMessage(), e);
                    }
                }
            });

        } catch (Exception e) {
            BetterEnchantingTable.LOGGER.error("DEBUG: Critical error in enchantment handler: {}",
                    e.getMessage(), e);
        }
    }

    private void forceMendingAppearance(ServerLevel level, BlockPos tablePos) {
        try {
            Map<ResourceKey<Enchantment>, Double> bonuses =
                    BookshelfLinkHandler.getBonusesForTable(tablePos);

            if (bonuses == null || !bonuses.containsKey(
                    ResourceKey.create(Registries.ENCHANTMENT,
                            ResourceLocation.parse("minecraft:mending")))) {
                return;
            }
        } catch (Exception e) {
            BetterEnchantingTable.LOGGER.error("Error forcing Mending: {}", e.getMessage());
        }
    }

    /**
     * Tries the field named "item" first. Only if that field does not exist does it try the other
     * names in order. After that it falls back to the player's main-hand stack. getDeclaredField
     * looks only at the event's own runtime class, not its superclasses. If "item" exists but
     * holds something other than an ItemStack, the other names are skipped and the main hand is
     * used.
     */
    private ItemStack getItemStackFromEvent(PlayerEnchantItemEvent event) {
        try {
            try {
                Field itemField = event.getClass().getDeclaredField("item");
                itemField.setAccessible(true);
                Object item = itemField.get(event);

                if (item instanceof ItemStack) {
                    return (ItemStack) item;
                } else {
                    BetterEnchantingTable.LOGGER.warn("DEBUG: 'item' field exists but is not ItemStack: {}", item);
                }
            } catch (NoSuchFieldException e) {
                String[] fieldNames = {"itemStack", "enchantedItem", "stack"};

                for (String fieldName : fieldNames) {
                    try {
                        Field field = event.getClass().getDeclaredField(fieldName);
                        field.setAccessible(true);
                        Object value = field.get(event);

                        if (value instanceof ItemStack) {
                            return (ItemStack) value;
                        } else {
                            BetterEnchantingTable.LOGGER.debug("DEBUG: Field '{}' exists but is not ItemStack: {}", fieldName, value);
                        }
                    } catch (NoSuchFieldException ex) {
                        BetterEnchantingTable.LOGGER.debug("DEBUG: Field '{}' not found", fieldName);
                    } catch (Exception ex) {
                        BetterEnchantingTable.LOGGER.debug("DEBUG: Error accessing field '{}': {}", fieldName, ex.getMessage());
                    }
                }
            }

            // This fallback assumes the enchanted item is held in the main hand; an empty hand
            // gives null.
            ServerPlayer player = getPlayerFromEvent(event);
            if (player != null) {
                ItemStack mainHand = player.getMainHandItem();
                if (!mainHand.isEmpty()) {
                    return mainHand;
                } else {
                    BetterEnchantingTable.LOGGER.warn("DEBUG: Player's main hand is empty");
                }
            } else {
                BetterEnchantingTable.LOGGER.warn("DEBUG: Could not get player for fallback");
            }

            Field[] allFields = event.getClass().getDeclaredFields();
            for (Field field : allFields) {
                try {
                    field.setAccessible(true);
                    field.get(event);
                } catch (Exception ex) {
                    BetterEnchantingTable.LOGGER.debug("DEBUG: Could not access field '{}'", field.getName());
                }
            }

            return null;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses getEntity first. If the entity is not a ServerPlayer, it tries the public methods
     * getPlayer and then player through reflection. A result that is not a ServerPlayer, such as a
     * client-side player, yields null.
     */
    private ServerPlayer getPlayerFromEvent(PlayerEnchantItemEvent event) {
        try {
            if (event.getEntity() instanceof ServerPlayer) {
                return (ServerPlayer) event.getEntity();
            }

            try {
                Method getPlayerMethod = event.getClass().getMethod("getPlayer");
                Object playerObj = getPlayerMethod.invoke(event);
                return (playerObj instanceof ServerPlayer) ? (ServerPlayer) playerObj : null;
            } catch (NoSuchMethodException e) {
                try {
                    Method playerMethod = event.getClass().getMethod("player");
                    Object playerObj = playerMethod.invoke(event);
                    return (playerObj instanceof ServerPlayer) ? (ServerPlayer) playerObj : null;
                } catch (NoSuchMethodException ex) {
                    BetterEnchantingTable.LOGGER.warn("Could not find getPlayer or player method in PlayerEnchantItemEvent");
                    return null;
                }
            }
        } catch (Exception e) {
            BetterEnchantingTable.LOGGER.error("Error getting player from event: {}", e.getMessage());
            return null;
        }
    }

    private BlockPos resolveTablePosFromPlayerContainer(ServerPlayer player) {
        try {
            // The position is only known while the enchanting menu is still the player's open
            // container.
            if (!(player.containerMenu instanceof EnchantmentMenu)) {
                return null;
            }

            EnchantmentMenu menu = (EnchantmentMenu) player.containerMenu;
            ContainerLevelAccess access = getContainerLevelAccess(menu);
            if (access == null) {
                return null;
            }
            // evaluate yields an empty Optional when the access has no level or position behind
            // it, and that becomes null.
            Optional<BlockPos> tablePosition = access.evaluate((world, blockPos) -> blockPos);
            return tablePosition.orElse(null);
        } catch (Exception e) {
            BetterEnchantingTable.LOGGER.error("Failed to resolve table position: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Returns the first of the candidate fields that exists and holds a ContainerLevelAccess. A
     * missing field or a failed read moves on to the next name, and null means none matched.
     */
    private ContainerLevelAccess getContainerLevelAccess(EnchantmentMenu menu) {
        for (String fieldName : Arrays.asList("access", "containerAccess", "levelAccess", "context")) {
            try {
                // findField is used instead of getDeclaredField so a field declared on a
                // superclass of a subclassed menu is still found.
                Field field = findField(menu.getClass(), fieldName);
                if (field != null) {
                    field.setAccessible(true);
                    Object value = field.get(menu);
                    if (value instanceof ContainerLevelAccess) {
                        return (ContainerLevelAccess) value;
                    }
                }
            } catch (Exception e) {
                continue;
            }
        }
        return null;
    }

    /**
     * Walks up the superclass chain to Object and returns the first class's declaration of the
     * name, or null when no class declares it.
     */
    private Field findField(Class<?> clazz, String fieldName) {
        try {
            return clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            if (clazz.getSuperclass() != null) {
                return findField(clazz.getSuperclass(), fieldName);
            }
            return null;
        }
    }

    /**
     * A bonus in the thread-local map set by BookshelfLinkHandler overrides the per-table map, and
     * any exception, including a null value being unboxed, gives 0.0.
     */
    private double getBonusForEnchantment(BlockPos tablePos, ResourceKey<Enchantment> enchKey) {
        try {
            Map<ResourceKey<Enchantment>, Double> threadBonuses =
                    Optional.ofNullable(BookshelfLinkHandler.CURRENT_THREAD_BONUSES.get())
                            .orElse(Collections.emptyMap());

            // containsKey is checked first, so a thread-local entry wins even when its value is
            // 0.0, and the table map is then never consulted.
            if (threadBonuses.containsKey(enchKey)) {
                return threadBonuses.getOrDefault(enchKey, 0.0);
            }

            Map<ResourceKey<Enchantment>, Double> tableBonuses =
                    Optional.ofNullable(BookshelfLinkHandler.getBonusesForTable(tablePos))
                            .orElse(Collections.emptyMap());

            return tableBonuses.getOrDefault(enchKey, 0.0);
        } catch (Exception e) {
            return 0.0;
        }
    }

    private int calculateAdjustedLevel(int originalLevel, double bonus, int maxLevel) {
        int adjustedLevel = (int) Math.round(originalLevel * (1.0 + bonus));

        if (adjustedLevel > maxLevel) {
            adjustedLevel = maxLevel;
        }

        if (originalLevel > 0 && adjustedLevel < 1) {
            adjustedLevel = 1;
        }

        return adjustedLevel;
    }

    private void trackBoostedEnchantment(ServerPlayer player, ResourceLocation enchantmentId,
                                         int originalLevel, int adjustedLevel, double bonus) {
        // getOrDefault hands back a new set for a player's first entry, and the put below stores
        // it. Adding an id twice leaves one copy.
        Set<ResourceLocation> boostedEnchantments = PLAYER_BOOSTED_ENCHANTMENTS.getOrDefault(player, new HashSet<>());
        boostedEnchantments.add(enchantmentId);
        PLAYER_BOOSTED_ENCHANTMENTS.put(player, boostedEnchantments);

        String enchantmentName = getEnchantmentDisplayName(enchantmentId);
        // The bonus is read as a multiplier. For example, a bonus of 1.257 gives 0.257 × 100 =
        // 25.7, which is truncated to 25.
        int boostPercent = (int)((bonus - 1.0) * 100);

        // The § codes are Minecraft formatting codes: §a turns the rest of the text green, and §7
        // makes the part in brackets gray.
        Component message = Component.literal("§a✦ " + enchantmentName + " appeared! §7(" +
                boostPercent + "% increased chance from bookshelf)");

        // Passing false sends the message to chat instead of the action-bar overlay.
        player.sendSystemMessage(message, false);

        BetterEnchantingTable.LOGGER.info("FREQUENCY BOOST CONFIRMED: {} appeared ({}% increased chance)",
                enchantmentName, boostPercent);
    }

    /**
     * Drops the namespace and title-cases each underscore-separated word, so "fire_aspect" becomes
     * "Fire Aspect". Empty pieces from doubled underscores are skipped.
     */
    private String getEnchantmentDisplayName(ResourceLocation enchantmentId) {
        String path = enchantmentId.getPath();
        String[] parts = path.split("_");
        StringBuilder displayName = new StringBuilder();

        for (String part : parts) {
            if (!part.isEmpty()) {
                displayName.append(Character.toUpperCase(part.charAt(0)))
                        .append(part.substring(1))
                        .append(" ");
            }
        }

        return displayName.toString().trim();
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getState().getBlock() == Blocks.ENCHANTING_TABLE) {
            PLAYER_BOOSTED_ENCHANTMENTS.entrySet().removeIf(entry -> entry.getValue().contains(event.getPos()));
        }
    }

    /**
     * Removes the player's whole set; afterwards, reads return an empty set until something is
     * recorded again.
     */
    public static void clearPlayerBoostedEnchantments(ServerPlayer player) {
        PLAYER_BOOSTED_ENCHANTMENTS.remove(player);
    }

    /**
     * When nothing is recorded, a new empty set is returned without being stored, so adding to it
     * does not change the map.
     */
    public static Set<ResourceLocation> getPlayerBoostedEnchantments(ServerPlayer player) {
        return PLAYER_BOOSTED_ENCHANTMENTS.getOrDefault(player, new HashSet<>());
    }
}
