package com.example.betterenchantingtable;

import com.example.betterenchantingtable.config.SimpleConfig;
import com.google.gson.Gson;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerConsole;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The host, once per test run, as in the game: the mod is constructed once and the handlers' maps and
 * NeoForge.EVENT_BUS are static, so each test uses block positions of its own.
 */
final class TestServer {
    static final Path GAME_DIR;
    static final Path CONFIG_FILE;
    static final String CONFIG_AT_START;
    static final ServerConsole CONSOLE;
    /** A table and its shelf already in the world when the server starts: the first tick finds them. */
    static final BlockPos FIRST_TICK_TABLE = new BlockPos(5, 64, 5);

    static {
        try {
            // The game directory must be set before ServerConsole builds the mod, which writes its
            // config under it; the file is read right after, before any test changes it.
            GAME_DIR = Files.createTempDirectory("betterenchantingtable");
            FMLPaths.setGameDirectory(GAME_DIR);
            // Console output is thrown away.
            CONSOLE = new ServerConsole(new PrintStream(OutputStream.nullOutputStream()));
            CONFIG_FILE = GAME_DIR.resolve("config/betterenchantingtable/betterenchantingtable.mixin.config.json");
            CONFIG_AT_START = Files.readString(CONFIG_FILE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Placed with no event before the first tick, so only that tick's scan can link it.
        CONSOLE.level.setBlock(FIRST_TICK_TABLE, Blocks.ENCHANTING_TABLE.defaultBlockState());
        setShelf(FIRST_TICK_TABLE.offset(2, 0, 0), book("minecraft:sharpness", 5));
        CONSOLE.tick(1);
    }

    private TestServer() {
    }

    /** Runs a command as a source of the given permission level and gives back its feedback. */
    static List<String> command(int permissionLevel, String command) throws CommandSyntaxException {
        // Feedback is collected from the source; a parse or permission failure throws
        // CommandSyntaxException instead.
        List<String> lines = new ArrayList<>();
        CONSOLE.server.getCommandDispatcher().execute(command,
                new CommandSourceStack(CONSOLE.server, permissionLevel, message -> lines.add(message.getString())));
        return lines;
    }

    static List<String> command(String command) throws CommandSyntaxException {
        // Level 2 is the lowest level the betterenchanting command accepts, as StartTest checks.
        return command(2, command);
    }

    /** The config as the file holds it now. */
    static SimpleConfig.ConfigData savedConfig() throws IOException {
        return new Gson().fromJson(Files.readString(CONFIG_FILE), SimpleConfig.ConfigData.class);
    }

    static ResourceKey<Enchantment> key(String id) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id));
    }

    /** An enchanted book holding the given enchantments and levels, in order: "id", level, "id", level... */
    static ItemStack book(Object... enchantments) {
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        EnchantmentHelper.updateEnchantments(book, stored -> {
            // Pairs are read in order, which matters because a shelf uses each book's first
            // enchantment that is not excluded. An odd count or an unknown id throws.
            for (int i = 0; i < enchantments.length; i += 2) {
                stored.set(CONSOLE.server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                        .get(key((String) enchantments[i])).orElseThrow(), (Integer) enchantments[i + 1]);
            }
        });
        return book;
    }

    /** A chiseled bookshelf put into the world with these books, with no event posted. */
    static void setShelf(BlockPos pos, ItemStack... books) {
        // No event is posted, so the mod finds this shelf only through a later scan, such as on a
        // tick or when the table is used.
        CONSOLE.level.setBlock(pos, Blocks.CHISELED_BOOKSHELF.defaultBlockState());
        fill(pos, books);
    }

    /** Books put into a chiseled bookshelf, with no event posted. */
    static void fill(BlockPos pos, ItemStack... books) {
        for (int slot = 0; slot < books.length; slot++) {
            ((Container) CONSOLE.level.getBlockEntity(pos)).setItem(slot, books[slot]);
        }
    }
}
