/*
 * Gives items a chance to gain configured exclusive enchantments when they are enchanted at a
 * table whose bookshelf bonuses include them. Before the options are shown, onEnchantmentLevelSet
 * raises a slot's level to at least 15 when any configured exclusive enchantment has a bonus at
 * that table. After an item is enchanted, onItemEnchanted goes through each configured exclusive
 * id that has a bonus. It computes a percent chance from the bonus, a multiplier for the
 * enchantment's type and a scaling factor from the table's highest offered level, capped at 25. It
 * then rolls against that chance, and on success sets the enchantment on the item at a randomly
 * chosen level and messages the player. The table position, the offered levels and the item are
 * read from the open menu and the event through reflection.
 */
package com.example.betterenchantingtable;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.enchanting.EnchantmentLevelSetEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEnchantItemEvent;

public class TreasureEnchantmentHandler {
    private static final Random RANDOM = new Random();

    @SubscribeEvent
    public void onEnchantmentLevelSet(EnchantmentLevelSetEvent event) {
        try {
            BlockPos tablePos = event.getPos();
            int currentLevel = event.getEnchantLevel();

            Map<ResourceKey<Enchantment>, Double> bonuses =
                    BookshelfLinkHandler.getBonusesForTable(tablePos);

            if (bonuses == null || bonuses.isEmpty()) {
                return;
            }

            BetterEnchantingTableConfig config = BetterEnchantingTableConfig.getInstance();

            // Stops at the first configured id with a bonus, so a slot is raised at most once per
            // event.
            for (ResourceLocation enchantmentId : config.getExclusive()) {
                ResourceKey<Enchantment> enchantmentKey =
                        ResourceKey.create(Registries.ENCHANTMENT, enchantmentId);

                if (bonuses.containsKey(enchantmentKey)) {
                    // Only raises the level, never lowers it: a level of 8 becomes 15, while a
                    // level of 22 stays at 22.
                    int newLevel = Math.max(currentLevel, 15);
                    if (newLevel > currentLevel) {
                        event.setEnchantLevel(newLevel);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            BetterEnchantingTable.LOGGER.error("TREASURE EVENT: Error: {}", e.getMessage());
        }
    }

    @SubscribeEvent
    public void onItemEnchanted(PlayerEnchantItemEvent event) {
        try {
            // Only server players continue, because the reward and the message need a
            // ServerPlayer.
            if (!(event.getEntity() instanceof ServerPlayer player)) return;

            ItemStack enchantedItem = getItemStackFromEvent(event);
            if (enchantedItem == null || enchantedItem.isEmpty()) return;

            BlockPos tablePos = getTablePosFromPlayer(player);
            if (tablePos == null) return;

            Map<ResourceKey<Enchantment>, Double> bonuses =
                    BookshelfLinkHandler.getBonusesForTable(tablePos);

            if (bonuses == null || bonuses.isEmpty()) return;

            BetterEnchantingTableConfig config = BetterEnchantingTableConfig.getInstance();
            RegistryAccess registryAccess = player.level().registryAccess();
            Optional<Registry<Enchantment>> lookupResult = registryAccess.lookup(Registries.ENCHANTMENT);

            // Without the enchantment registry, no configured id can be turned into a holder, so
            // nothing is rolled.
            if (lookupResult.isEmpty()) {
                return;
            }

            Registry<Enchantment> enchantmentLookup = lookupResult.get();
            // Computed once, so every exclusive id in this event is scaled by the same power
            // level.
            int tablePowerLevel = getEnchantingTablePowerLevel(player, tablePos);

            for (ResourceLocation enchantmentId : config.getExclusive()) {
                ResourceKey<Enchantment> enchantmentKey =
                        ResourceKey.create(Registries.ENCHANTMENT, enchantmentId);

                if (bonuses.containsKey(enchantmentKey)) {
                    double bonus = bonuses.get(enchantmentKey);

                    Optional<Holder.Reference<Enchantment>> holderOpt = enchantmentLookup.get(enchantmentKey);
                    // A configured id that is absent from the registry is skipped and does not
                    // affect the other ids.
                    if (holderOpt.isEmpty()) {
                        continue;
                    }

                    Holder<Enchantment> holder = holderOpt.get();
                    Enchantment enchantment = holder.value();

                    double successChance = calculateSuccessChance(bonus, tablePowerLevel, enchantmentId);

                    // The level is rolled before the chance check, so it uses random draws even
                    // when the roll then misses.
                    int level = calculateTreasureEnchantmentLevel(enchantment, tablePowerLevel);

                    // rand lies in [0, 100) and is compared with a percentage, so a chance of 0 or
                    // below never succeeds. Each id rolls on its own, so several can be added in
                    // one event.
                    double rand = RANDOM.nextDouble() * 100;

                    if (rand < successChance) {
                        // set replaces any level the item already has for this enchantment.
                        EnchantmentHelper.updateEnchantments(enchantedItem, mutable -> {
                            mutable.set(holder, level);
                        });

                        String enchantmentName = getEnchantmentName(enchantmentId);
                        // A level of 1 is shown without a numeral, matching the usual display of
                        // single-level enchantments.
                        String levelText = level > 1 ? " " + toRoman(level) : "";
                        Component message = Component.literal("§a✦ " + enchantmentName + levelText + " appeared! You got lucky and pulled a rare enchantment");
                        player.sendSystemMessage(message);
                    } else {
                        BetterEnchantingTable.LOGGER.info("MISS: Failed to add {} ({}% chance at power level {})",
                                enchantmentId, String.format("%.1f", successChance), tablePowerLevel);
                    }
                }
            }
        } catch (Exception e) {
            BetterEnchantingTable.LOGGER.error("POST-ENCHANT: Error: {}", e.getMessage(), e);
        }
    }

    /**
     * For example, with a bonus of 1.5 on an enchantment that is neither Mending nor a curse at
     * power 30: (0.5 × 10) × 4.0 × 0.90 = 18%. With a bonus of 2.0, the result would be 36, which
     * is capped to 25. A bonus of 1.0 or less gives zero or a negative chance.
     */
    private double calculateSuccessChance(double bonus, int tablePowerLevel, ResourceLocation enchantmentId) {
        double baseChance = (bonus - 1.0) * 10.0;

        double typeMultiplier = getEnchantmentTypeMultiplier(enchantmentId);
        baseChance *= typeMultiplier;

        double scalingFactor = calculateScalingFactor(tablePowerLevel);

        double scaledChance = baseChance * scalingFactor;

        return Math.min(scaledChance, 25.0);
    }

    /**
     * Looks only at the id's path. Mending is checked first, so it keeps 1.0, and any path
     * containing "curse", such as "binding_curse", gets 3.25.
     */
    private double getEnchantmentTypeMultiplier(ResourceLocation enchantmentId) {
        String enchantmentName = enchantmentId.getPath();

        if (enchantmentName.equals("mending")) {
            return 1.0;
        }

        if (enchantmentName.contains("curse")) {
            return 3.25;
        }

        return 4.0;
    }

    /**
     * Thresholds are checked from highest to lowest, so the first match wins. For example, power
     * 22 gives 0.30, and power 4 or below gives 0.025.
     */
    private double calculateScalingFactor(int tablePowerLevel) {
        if (tablePowerLevel >= 30) {
            return 0.90;
        } else if (tablePowerLevel >= 25) {
            return 0.50;
        } else if (tablePowerLevel >= 20) {
            return 0.30;
        } else if (tablePowerLevel >= 15) {
            return 0.20;
        } else if (tablePowerLevel >= 10) {
            return 0.10;
        } else if (tablePowerLevel >= 5) {
            return 0.05;
        } else {
            return 0.025;
        }
    }

    private int calculateTreasureEnchantmentLevel(Enchantment enchantment, int tablePowerLevel) {
        int maxLevel = enchantment.getMaxLevel();

        if (maxLevel == 1) {
            return 1;
        }

        // Grows linearly with power: 0 gives 0.20, 15 gives 0.50 and 30 gives 0.80. When this roll
        // fails, an enchantment with more than one level never ends up at level 1.
        double maxLevelChance = 0.20 + (tablePowerLevel / 30.0) * 0.60;

        if (RANDOM.nextDouble() < maxLevelChance) {
            return maxLevel;
        } else {
            double levelBias = 0.5 + (tablePowerLevel / 30.0) * 0.4;
            // For example, maxLevel 6 gives minLevel 3. The upper band then draws 3 to 6, and the
            // lower band draws 2 to 3.
            int minLevel = Math.max(2, maxLevel / 2);

            if (RANDOM.nextDouble() < levelBias) {
                // The bound is maxLevel − minLevel + 1, so both ends are included: minLevel 3 and
                // maxLevel 6 give nextInt(4), that is 3 to 6.
                return minLevel + RANDOM.nextInt(maxLevel - minLevel + 1);
            } else {
                // nextInt(minLevel − 1) added to 2 covers 2 to minLevel; for maxLevel 4 or 5,
                // minLevel is 2, so this always gives 2.
                return 2 + RANDOM.nextInt(minLevel - 1);
            }
        }
    }

    /**
     * Only levels 1 to 5 get numerals; higher levels are shown as plain digits.
     */
    private String toRoman(int level) {
        switch (level) {
            case 1: return "I";
            case 2: return "II";
            case 3: return "III";
            case 4: return "IV";
            case 5: return "V";
            default: return String.valueOf(level);
        }
    }

    /**
     * Reads the menu's enchantmentLevels array by reflection and returns its largest entry. If the
     * menu is not an enchanting menu or the array is empty, it uses the summed bonuses × 10 + 1
     * instead, so bonuses of 1.5 and 0.8 give 23 + 1 = 24. No bonuses, or any exception such as a
     * missing field, give 15.
     */
    private int getEnchantingTablePowerLevel(ServerPlayer player, BlockPos tablePos) {
        try {
            if (player.containerMenu instanceof EnchantmentMenu menu) {
                Field enchantmentLevelsField =
                        menu.getClass().getDeclaredField("enchantmentLevels");
                enchantmentLevelsField.setAccessible(true);
                int[] levels = (int[]) enchantmentLevelsField.get(menu);
                if (levels != null && levels.length > 0) {
                    int maxLevel = 0;
                    for (int level : levels) {
                        if (level > maxLevel) {
                            maxLevel = level;
                        }
                    }
                    return maxLevel;
                }
            }

            Map<ResourceKey<Enchantment>, Double> bonuses =
                    BookshelfLinkHandler.getBonusesForTable(tablePos);

            if (bonuses == null || bonuses.isEmpty()) {
                return 15;
            }

            double totalBonus = bonuses.values().stream().mapToDouble(Double::doubleValue).sum();
            return (int)(totalBonus * 10.0) + 1;
        } catch (Exception e) {
            BetterEnchantingTable.LOGGER.debug("Could not determine table power level: {}", e.getMessage());
            return 15;
        }
    }

    /**
     * Tries each name in order on the event's runtime class, skipping missing fields and empty
     * stacks, then falls back to the main-hand stack. Any other reflection error returns null at
     * once.
     */
    private ItemStack getItemStackFromEvent(PlayerEnchantItemEvent event) {
        try {
            String[] possibleFieldNames = {"item", "enchantedItem", "stack", "itemStack"};

            for (String fieldName : possibleFieldNames) {
                try {
                    Field field = event.getClass().getDeclaredField(fieldName);
                    field.setAccessible(true);
                    Object item = field.get(event);
                    if (item instanceof ItemStack stack && !stack.isEmpty()) {
                        return stack;
                    }
                } catch (NoSuchFieldException e) {
                }
            }

            if (event.getEntity() != null) {
                ItemStack mainHand = event.getEntity().getMainHandItem();
                if (!mainHand.isEmpty()) {
                    return mainHand;
                }
            }

            return null;
        } catch (Exception e) {
            BetterEnchantingTable.LOGGER.error("Failed to get item from event: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Only a field named exactly "access", declared on the menu's own runtime class, is checked.
     * An access with no position behind it gives null.
     */
    private BlockPos getTablePosFromPlayer(ServerPlayer player) {
        if (player.containerMenu instanceof EnchantmentMenu menu) {
            try {
                Field field = menu.getClass().getDeclaredField("access");
                field.setAccessible(true);
                Object access = field.get(menu);

                if (access instanceof ContainerLevelAccess) {
                    return ((ContainerLevelAccess) access)
                            .evaluate((level, pos) -> pos)
                            .orElse(null);
                }
            } catch (Exception e) {
                BetterEnchantingTable.LOGGER.debug("Reflection failed: {}", e.getMessage());
                return null;
            }
        }
        return null;
    }

    private boolean addEnchantmentToItem(ItemStack stack, Holder<Enchantment> enchantmentHolder, int level) {
        try {
            EnchantmentHelper.updateEnchantments(stack, mutable -> {
                mutable.set(enchantmentHolder, level);
            });
            return true;
        } catch (Exception e) {
            BetterEnchantingTable.LOGGER.error("Failed to add enchantment to item: {}", e.getMessage(), e);
            return false;
        }
    }

    private void sendPlayerMessage(ServerPlayer player, String message) {
        Component component = Component.literal(message);
        player.sendSystemMessage(component);
    }

    /**
     * Drops the namespace and title-cases each underscore-separated word, so "frost_walker"
     * becomes "Frost Walker".
     */
    private String getEnchantmentName(ResourceLocation enchantmentId) {
        String path = enchantmentId.getPath();
        String[] parts = path.split("_");
        StringBuilder name = new StringBuilder();
        for (String part : parts) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0)))
                        .append(part.substring(1))
                        .append(" ");
            }
        }
        return name.toString().trim();
    }
}
