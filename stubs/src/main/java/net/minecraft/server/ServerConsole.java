// Stand-in for the game's server console: starts the stand-in server with one player, constructs the mod as
// NeoForge does, and plays the host's part for each line read (see README).
package net.minecraft.server;

import com.example.betterenchantingtable.BetterEnchantingTable;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEnchantItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerConsole {
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = server.overworld();
    public final ServerPlayer player = new ServerPlayer(level, new BlockPos(0, 64, 0));
    private final PrintStream out;
    private final CommandSourceStack console;

    public ServerConsole(PrintStream out) {
        this.out = out;
        this.console = new CommandSourceStack(server, 4, message -> out.println(message.getString()));
        new BetterEnchantingTable(BusBuilder.builder().build());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommandDispatcher()));
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        ServerConsole console = new ServerConsole(out);
        out.println("Server started with one player at 0 64 0; reading lines until the input ends.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) console.handle(line.stripLeading());
        }
    }

    /** Runs one console line and prints what comes back. */
    public void handle(String line) {
        String[] words = line.split("\\s+");
        try {
            switch (line.startsWith("/") ? "/" : words[0]) {
                case "/" -> server.getCommandDispatcher().execute(line.substring(1), console);
                case "suggest" -> out.println("suggestions: " + String.join(" ", suggest(line.substring(line.indexOf('/') + 1))));
                case "place" -> place(pos(words), switch (words[4]) {
                    case "enchanting_table" -> Blocks.ENCHANTING_TABLE;
                    case "chiseled_bookshelf" -> Blocks.CHISELED_BOOKSHELF;
                    default -> throw new IllegalArgumentException("unknown block: " + words[4]);
                });
                case "break" -> breakBlock(pos(words));
                case "book" -> book(pos(words), ResourceLocation.parse(words[4]), number(words[5]));
                case "use" -> use(pos(words));
                case "tick" -> tick(words.length > 1 ? number(words[1]) : 1);
                case "enchant" -> {
                    Map<ResourceLocation, Integer> enchantments = new LinkedHashMap<>();
                    for (int i = 3; i < words.length; i += 2) {
                        enchantments.put(ResourceLocation.parse(words[i]), number(words[i + 1]));
                    }
                    ItemStack item = enchant(new Item(words[1]), number(words[2]), enchantments);
                    out.println("enchanted " + item.getItem() + ": " + item.get(DataComponents.ENCHANTMENTS));
                }
                default -> throw new IllegalArgumentException("unknown line: " + words[0]);
            }
        } catch (IndexOutOfBoundsException e) {
            out.println("error: a word is missing in: " + line);
        } catch (Exception e) {
            out.println("error: " + e.getMessage());
        }
        player.receivedMessages.forEach(message -> out.println("to player: " + message.getString()));
        player.receivedMessages.clear();
        level.sentParticles.forEach(p -> out.printf("particle %s at %.2f %.2f %.2f%n", p.type(), p.x(), p.y(), p.z()));
        level.sentParticles.clear();
    }

    public List<String> suggest(String partialCommand) throws Exception {
        return server.getCommandDispatcher().getCompletionSuggestions(partialCommand, console).join().getList();
    }

    /** The player places a block: it is set, then BlockEvent.EntityPlaceEvent is posted. */
    public void place(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState());
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, block.defaultBlockState()));
    }

    /** The player breaks a block: BlockEvent.BreakEvent is posted, then the block is gone. */
    public void breakBlock(BlockPos pos) {
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.getBlockState(pos)));
        level.setBlock(pos, Blocks.AIR.defaultBlockState());
    }

    /** The player right-clicks a block; an enchanting table then opens its menu. */
    public void use(BlockPos pos) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos));
        if (level.getBlockState(pos).getBlock() == Blocks.ENCHANTING_TABLE) {
            // The menu opens even if a handler cancelled the RightClickBlock event, unlike the
            // game, where a cancelled event keeps the table from opening.
            player.containerMenu = new EnchantmentMenu(ContainerLevelAccess.create(level, pos));
        }
    }

    /** The player right-clicks a chiseled bookshelf with an enchanted book, which goes into its first free slot. */
    public void book(BlockPos pos, ResourceLocation enchantment, int enchantmentLevel) {
        Holder<Enchantment> holder = enchantment(enchantment);
        if (level.getBlockState(pos).getBlock() != Blocks.CHISELED_BOOKSHELF
                || !(level.getBlockEntity(pos) instanceof Container shelf)) {
            throw new IllegalArgumentException("no chiseled bookshelf at " + pos);
        }
        // The book goes into the first free slot, and a cancelled event does not stop it, unlike
        // the game, where the slot is the one the click hits on the shelf's face.
        int slot = 0;
        while (slot < shelf.getContainerSize() && !shelf.getItem(slot).isEmpty()) slot++;
        if (slot == shelf.getContainerSize()) {
            throw new IllegalArgumentException("the bookshelf at " + pos + " is full");
        }
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos));
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        EnchantmentHelper.updateEnchantments(book, books -> books.set(holder, enchantmentLevel));
        shelf.setItem(slot, book);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    /**
     * In the open menu the table offers a level (the menu keeps what EnchantmentLevelSetEvent made of it), the item
     * gets the given enchantments (the game's random pick is not rebuilt), and PlayerEnchantItemEvent is posted.
     */
    public ItemStack enchant(Item item, int offeredLevel, Map<ResourceLocation, Integer> enchantments) {
        if (!(player.containerMenu instanceof EnchantmentMenu menu)) {
            throw new IllegalStateException("no enchanting table menu is open: use a table first");
        }
        // The offered level comes from the console line, not from nearby bookshelves and the
        // enchantment seed as in the game.
        out.println("menu level: " + menu.offerLevel(offeredLevel));
        ItemStack stack = new ItemStack(item);
        EnchantmentHelper.updateEnchantments(stack, given -> enchantments.forEach((id, lvl) -> given.set(enchantment(id), lvl)));
        // No experience or lapis is taken, unlike the game.
        NeoForge.EVENT_BUS.post(new PlayerEnchantItemEvent(player, stack));
        return stack;
    }

    private Holder<Enchantment> enchantment(ResourceLocation id) {
        return server.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(ResourceKey.create(Registries.ENCHANTMENT, id))
                .orElseThrow(() -> new IllegalArgumentException("unknown enchantment: " + id));
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(number(words[1]), number(words[2]), number(words[3]));
    }

    private static int number(String word) {
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a whole number: " + word);
        }
    }
}
