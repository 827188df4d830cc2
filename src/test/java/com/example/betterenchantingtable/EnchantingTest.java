/*
 * Checks what the mod does when a player enchants at a table. It covers three things: the chat
 * note naming the enchantments the shelf boosts, the raised offer level for a boosted exclusive
 * enchantment, and the chance of an exclusive enchantment being added. Each test opens a table at
 * a position of its own with openTable and enchants through CONSOLE.enchant with an offered level
 * and a fixed set of enchantments. It reads the player's chat with messages(), which empties it so
 * the next check starts fresh.
 */
package com.example.betterenchantingtable;

import static com.example.betterenchantingtable.TestServer.CONSOLE;
import static com.example.betterenchantingtable.TestServer.book;
import static com.example.betterenchantingtable.TestServer.setShelf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEnchantItemEvent;

import org.junit.jupiter.api.Test;

class EnchantingTest {
    private static final ResourceLocation SHARPNESS = ResourceLocation.parse("minecraft:sharpness");
    private static final ResourceLocation KNOCKBACK = ResourceLocation.parse("minecraft:knockback");
    private static final ResourceLocation MENDING = ResourceLocation.parse("minecraft:mending");
    private static final Item SWORD = new Item("diamond_sword");

    /** The player opens a table whose shelf, if any, holds these books. */
    private static EnchantmentMenu openTable(BlockPos table, ItemStack... books) {
        CONSOLE.level.setBlock(table, Blocks.ENCHANTING_TABLE.defaultBlockState());
        // The shelf goes two blocks along z; with no books, no shelf is placed and the table stays
        // unlinked.
        if (books.length > 0) setShelf(table.offset(0, 0, 2), books);
        CONSOLE.use(table);
        // Chat is cleared here so only the messages from the enchanting step are counted.
        CONSOLE.player.receivedMessages.clear();
        return (EnchantmentMenu) CONSOLE.player.containerMenu;
    }

    private static List<String> messages() {
        List<String> messages = CONSOLE.player.receivedMessages.stream().map(Component::getString).toList();
        CONSOLE.player.receivedMessages.clear();
        return messages;
    }

    private static Map<ResourceLocation, Integer> enchantments(ItemStack item) {
        var enchantments = item.get(DataComponents.ENCHANTMENTS);
        // Keys each enchantment by its id so the tests can compare with plain maps.
        return enchantments.keySet().stream().collect(Collectors.toMap(h -> h.getKey().location(), enchantments::getLevel));
    }

    @Test
    void enchantingAtALinkedTableNamesTheEnchantmentsTheShelfBoosts() {
        openTable(new BlockPos(200, 64, 200), book("minecraft:sharpness", 5));
        ItemStack sword = CONSOLE.enchant(SWORD, 30, Map.of(SHARPNESS, 4, KNOCKBACK, 1));
        // The 250% is the sharpness bonus of 3.5, less 1, times 100; knockback is not on the shelf
        // and gets no line.
        assertEquals(List.of("§a✦ Sharpness appeared! §7(250% increased chance from bookshelf)"), messages());
        Set<ResourceLocation> boosted = EnchantingHandler.getPlayerBoostedEnchantments(CONSOLE.player);
        assertTrue(boosted.contains(SHARPNESS));
        assertFalse(boosted.contains(KNOCKBACK));

        CONSOLE.player.containerMenu = null;
        // With no menu open, the same event sends nothing.
        NeoForge.EVENT_BUS.post(new PlayerEnchantItemEvent(CONSOLE.player, sword));
        assertEquals(List.of(), messages(), "no menu open");

        openTable(new BlockPos(210, 64, 200));
        CONSOLE.enchant(SWORD, 30, Map.of(SHARPNESS, 4));
        assertEquals(List.of(), messages(), "a table with no link");
    }

    @Test
    void aShelfBoostingAnExclusiveEnchantmentRaisesTheOfferedLevelToFifteen() {
        EnchantmentMenu menu = openTable(new BlockPos(220, 64, 200), book("minecraft:sharpness", 5), book("minecraft:mending", 1));
        // Mending is exclusive and on the shelf, so level 8 is raised to 15; level 30 is already
        // higher and stays.
        assertEquals(15, menu.offerLevel(8));
        assertEquals(30, menu.offerLevel(30));
        // Sharpness alone is boosted but not exclusive, so 8 stays 8.
        assertEquals(8, openTable(new BlockPos(230, 64, 200), book("minecraft:sharpness", 5)).offerLevel(8));
    }

    @Test
    void enchantingMayAddTheExclusiveEnchantmentsTheShelfBoosts() {
        openTable(new BlockPos(240, 64, 200), book("minecraft:sharpness", 5), book("minecraft:mending", 1));
        int withMending = 0;
        // Two hundred tries with only knockback offered: mending may be added at level 1 beside
        // it, but sharpness never is.
        for (int i = 0; i < 200; i++) {
            Map<ResourceLocation, Integer> given = enchantments(CONSOLE.enchant(SWORD, 30, Map.of(KNOCKBACK, 2)));
            List<String> messages = messages();
            assertFalse(given.containsKey(SHARPNESS), "boosted but not exclusive");
            if (given.containsKey(MENDING)) {
                withMending++;
                assertEquals(Map.of(KNOCKBACK, 2, MENDING, 1), given);
                assertEquals(List.of("§a✦ Mending appeared! You got lucky and pulled a rare enchantment"), messages);
            } else {
                assertEquals(List.of(), messages);
            }
        }
        // Mending must come some of the time but not every time, so the addition is by chance.
        assertTrue(withMending > 0 && withMending < 200, withMending + " of 200");
    }
}
