/*
 * Runs each betterenchanting subcommand through TestServer.command at permission level 2. Each
 * test checks three things: the feedback lines, the shared config instance, and the file as
 * savedConfig reads it back. The config and its file last the whole run, so each test that changes
 * them undoes the change in a finally block through the config's own methods. This leaves the
 * defaults that the other tests count on. The last test checks what each enchantment argument
 * suggests.
 */
package com.example.betterenchantingtable;

import static com.example.betterenchantingtable.TestServer.command;
import static com.example.betterenchantingtable.TestServer.savedConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class CommandsTest {
    private static final BetterEnchantingTableConfig CONFIG = BetterEnchantingTableConfig.getInstance();
    private static final ResourceLocation WIND_BURST = ResourceLocation.parse("minecraft:wind_burst");
    private static final ResourceLocation FROST_WALKER = ResourceLocation.parse("minecraft:frost_walker");
    private static final ResourceLocation UNBREAKING = ResourceLocation.parse("minecraft:unbreaking");
    private static final ResourceLocation SOUL_SPEED = ResourceLocation.parse("minecraft:soul_speed");

    @Test
    void showconfigGivesTheBoostsAndBothLists() throws Exception {
        // These values and counts are the defaults StartTest finds in the file: boost 3.5 for max
        // level 5 and 5.25 for level 1, four exclusive and three excluded enchantments, shown by
        // name rather than id.
        List<String> lines = command("betterenchanting showconfig");
        assertTrue(lines.contains("  Level 5 → 3.5x"), lines.toString());
        assertTrue(lines.contains("  Level 1 → 5.25x"), lines.toString());
        assertTrue(lines.containsAll(List.of("🔒 Exclusive Enchantments (4):", "  Binding Curse", "  Mending")), lines.toString());
        assertTrue(lines.containsAll(List.of("🚫 Excluded Enchantments (3):", "  Soul Speed", "  Wind Burst")), lines.toString());
    }

    @Test
    void setboostSavesTheBoostWithinTheArgumentsBounds() throws Exception {
        try {
            assertEquals(List.of("✅ Set boost multiplier for level 3 enchantments to 2.5x"), command("betterenchanting setboost 3 2.5"));
            assertTrue(command("betterenchanting showconfig").contains("  Level 3 → 2.5x"));
            // The file is written at once, with no reload.
            assertEquals(2.5, savedConfig().boostByMaxLevel.get("3"));
            // Level 6 and boost 0.5 fall outside the arguments' bounds, so parsing throws before
            // the command runs, and the 2.5 stays.
            assertThrows(CommandSyntaxException.class, () -> command("betterenchanting setboost 6 2.0"));
            assertThrows(CommandSyntaxException.class, () -> command("betterenchanting setboost 3 0.5"));
            assertEquals(2.5, CONFIG.getBoostForMaxLevel(3));
        } finally {
            // 4.0 is the default for max level 3.
            CONFIG.setBoost(3, 4.0f);
        }
    }

    @Test
    void addexclusiveTakesAKnownTreasureEnchantmentNotYetListed() throws Exception {
        try {
            // Wind burst is in the default excluded list, yet adding it as exclusive succeeds: the
            // two lists are checked apart.
            assertEquals(List.of("✅ Added minecraft:wind_burst to exclusive enchantments"),
                    command("betterenchanting addexclusive minecraft:wind_burst"));
            assertTrue(CONFIG.isExclusive(WIND_BURST));
            assertTrue(savedConfig().exclusive.contains("minecraft:wind_burst"));

            // Sharpness exists but is not treasure, so it is refused with no change.
            assertEquals(List.of("❌ minecraft:sharpness is not a treasure enchantment!"),
                    command("betterenchanting addexclusive minecraft:sharpness"));
            assertEquals(List.of("❌ minecraft:no_such_thing is not a valid enchantment!"),
                    command("betterenchanting addexclusive minecraft:no_such_thing"));
            assertEquals(List.of("❌ minecraft:mending is already in the exclusive list!"),
                    command("betterenchanting addexclusive minecraft:mending"));
            // Five is the four defaults plus wind burst; the refused attempts added nothing.
            assertEquals(5, CONFIG.getExclusive().size());
        } finally {
            CONFIG.removeExclusive(WIND_BURST);
        }
    }

    @Test
    void removeexclusiveTakesAListedEnchantment() throws Exception {
        try {
            assertEquals(List.of("✅ Removed minecraft:frost_walker from exclusive enchantments"),
                    command("betterenchanting removeexclusive minecraft:frost_walker"));
            assertFalse(CONFIG.isExclusive(FROST_WALKER));
            assertFalse(savedConfig().exclusive.contains("minecraft:frost_walker"));
            // A second removal finds nothing to remove.
            assertEquals(List.of("❌ minecraft:frost_walker is not in the exclusive list!"),
                    command("betterenchanting removeexclusive minecraft:frost_walker"));
        } finally {
            // Frost walker goes back so the exclusive list ends at its default again.
            CONFIG.addExclusive(FROST_WALKER);
        }
    }

    @Test
    void addexcludedTakesAKnownEnchantmentNotYetListed() throws Exception {
        try {
            // Unlike addexclusive, this takes an enchantment that is not treasure.
            assertEquals(List.of("✅ Added minecraft:unbreaking to excluded enchantments"),
                    command("betterenchanting addexcluded minecraft:unbreaking"));
            assertTrue(CONFIG.isExcluded(UNBREAKING));
            assertTrue(savedConfig().excluded.contains("minecraft:unbreaking"));
            assertEquals(List.of("❌ minecraft:no_such_thing is not a valid enchantment!"),
                    command("betterenchanting addexcluded minecraft:no_such_thing"));
            // Soul speed is excluded by default.
            assertEquals(List.of("❌ minecraft:soul_speed is already in the excluded list!"),
                    command("betterenchanting addexcluded minecraft:soul_speed"));
        } finally {
            CONFIG.removeExcluded(UNBREAKING);
        }
    }

    @Test
    void removeexcludedTakesAListedEnchantment() throws Exception {
        try {
            assertEquals(List.of("✅ Removed minecraft:soul_speed from excluded enchantments"),
                    command("betterenchanting removeexcluded minecraft:soul_speed"));
            assertFalse(CONFIG.isExcluded(SOUL_SPEED));
            assertFalse(savedConfig().excluded.contains("minecraft:soul_speed"));
            assertEquals(List.of("❌ minecraft:soul_speed is not in the excluded list!"),
                    command("betterenchanting removeexcluded minecraft:soul_speed"));
        } finally {
            // Soul speed is put back so the excluded defaults hold for the other tests.
            CONFIG.addExcluded(SOUL_SPEED);
        }
    }

    @Test
    void reloadReadsTheFileAgain() throws Exception {
        String saved = Files.readString(TestServer.CONFIG_FILE);
        try {
            // The replace relies on the saved JSON writing this key as "2": 4.25, with that
            // spacing.
            Files.writeString(TestServer.CONFIG_FILE, saved.replace("\"2\": 4.25", "\"2\": 9.0"));
            // Writing the file alone changes nothing in memory until reload.
            assertEquals(4.25, CONFIG.getBoostForMaxLevel(2));
            assertEquals(List.of("✅ Config reloaded from file!"), command("betterenchanting reload"));
            assertEquals(9.0, CONFIG.getBoostForMaxLevel(2));
        } finally {
            // The file is restored first and then reloaded, so memory and file both hold the
            // defaults again.
            Files.writeString(TestServer.CONFIG_FILE, saved);
            CONFIG.reload();
        }
    }

    @Test
    void eachEnchantmentArgumentSuggestsItsOwnList() throws Exception {
        // Addexclusive offers the seven ids of both default lists together, in id order, including
        // mending, which is already exclusive.
        assertEquals(List.of("minecraft:binding_curse", "minecraft:frost_walker", "minecraft:mending", "minecraft:soul_speed",
                        "minecraft:swift_sneak", "minecraft:vanishing_curse", "minecraft:wind_burst"),
                TestServer.CONSOLE.suggest("betterenchanting addexclusive "));
        List<String> all = TestServer.CONSOLE.suggest("betterenchanting addexcluded ");
        // Addexcluded offers a far longer list, with the non-treasure sharpness and mending among
        // it.
        assertEquals(42, all.size());
        assertTrue(all.containsAll(List.of("minecraft:sharpness", "minecraft:mending")));
        // Each remove argument offers only its list as it stands, in id order.
        assertEquals(List.of("minecraft:binding_curse", "minecraft:frost_walker", "minecraft:mending", "minecraft:vanishing_curse"),
                TestServer.CONSOLE.suggest("betterenchanting removeexclusive "));
        assertEquals(List.of("minecraft:soul_speed", "minecraft:swift_sneak", "minecraft:wind_burst"),
                TestServer.CONSOLE.suggest("betterenchanting removeexcluded "));
    }
}
