/*
 * Checks start-up: the default config the mod wrote into the game directory and the permission
 * level the showconfig command needs. It also checks how SimpleConfig reads a file in a temporary
 * directory when the file is present, empty or broken.
 */
package com.example.betterenchantingtable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.betterenchantingtable.config.SimpleConfig;
import com.google.gson.Gson;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @Test
    void startWritesTheDefaultsAndRegistersTheCommandForOps() throws Exception {
        // CONFIG_AT_START was read right after the server was built, before any test changed the
        // file.
        SimpleConfig.ConfigData written = new Gson().fromJson(TestServer.CONFIG_AT_START, SimpleConfig.ConfigData.class);
        assertEquals(Map.of("1", 5.25, "2", 4.25, "3", 4.0, "4", 3.75, "5", 3.5), written.boostByMaxLevel);
        assertEquals(Set.of("minecraft:mending", "minecraft:frost_walker", "minecraft:binding_curse", "minecraft:vanishing_curse"),
                written.exclusive);
        assertEquals(Set.of("minecraft:soul_speed", "minecraft:swift_sneak", "minecraft:wind_burst"), written.excluded);

        List<String> lines = TestServer.command(2, "betterenchanting showconfig");
        assertEquals("=== Better Enchanting Table Config ===", lines.get(0));
        assertEquals("✅ Config is active and working!", lines.get(lines.size() - 1));
        // Level 2 may run the command, and level 1 is refused with a syntax error.
        assertThrows(CommandSyntaxException.class, () -> TestServer.command(1, "betterenchanting showconfig"));
    }

    @Test
    void anExistingFileIsReadAndAnEmptyOrBrokenOneGivesTheDefaultsKeepingTheBrokenFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("betterenchantingtable.mixin.config.json");
        Files.writeString(file, "{\"boostByMaxLevel\": {\"2\": 7.5}, \"exclusive\": [\"minecraft:mending\"], \"excluded\": []}");
        // Only the levels in the file are read; no default boosts are filled in for the rest.
        SimpleConfig.ConfigData read = new SimpleConfig(dir).getConfig();
        assertEquals(Map.of("2", 7.5), read.boostByMaxLevel);
        assertEquals(Set.of("minecraft:mending"), read.exclusive);
        assertTrue(read.excluded.isEmpty());

        for (String content : new String[] {"", "{ not json"}) {
            Files.writeString(file, content);
            // Empty text and unparsable text both give the default boosts.
            assertEquals(new SimpleConfig.ConfigData().boostByMaxLevel, new SimpleConfig(dir).getConfig().boostByMaxLevel, content);
        }
        // This is checked after the loop, so the .broken copy holds the last content written, the
        // broken JSON.
        assertEquals("{ not json", Files.readString(dir.resolve("betterenchantingtable.mixin.config.json.broken")),
                "the broken file is kept beside the defaults");
    }
}
