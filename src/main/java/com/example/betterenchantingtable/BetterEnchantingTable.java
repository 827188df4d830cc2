/*
 * Sets up the mod: it checks that a mixin class can be loaded, reads the config from its own
 * subfolder of the config directory, registers the event handlers and the command tree, and holds
 * a shared "current enchanting table" slot. Each setup stage sits in its own try block, so a
 * failure is logged and the later stages still run. Placing an enchanting table, or right-clicking
 * a chiseled bookshelf near one, hands that table to
 * BookshelfLinkHandler.initializeEnchantingTable. The static set/clear/get methods give other code
 * one level-and-position pair to share.
 */
package com.example.betterenchantingtable;

import com.example.betterenchantingtable.command.AddExcludedCommand;
import com.example.betterenchantingtable.command.AddExclusiveCommand;
import com.example.betterenchantingtable.command.EnchantmentSuggestionProvider;
import com.example.betterenchantingtable.command.ReloadConfigCommand;
import com.example.betterenchantingtable.command.RemoveExcludedCommand;
import com.example.betterenchantingtable.command.RemoveExclusiveCommand;
import com.example.betterenchantingtable.command.SetBoostCommand;
import com.example.betterenchantingtable.command.ShowConfigCommand;
import com.example.betterenchantingtable.config.SimpleConfig;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.slf4j.Logger;

/**
 * The id in the annotation is a separate literal from MODID, so if one is renamed the other must
 * be changed to match.
 */
@Mod("betterenchantingtable")
public class BetterEnchantingTable {
    public static final String MODID = "betterenchantingtable";
    public static final Logger LOGGER = LogUtils.getLogger();
    
    // Config
    private SimpleConfig simpleConfig;
    
    /**
     * The three try blocks are independent. A missing mixin class or a failed config load is
     * logged, and the event handlers are still registered afterward. The mixin check catches only
     * ClassNotFoundException, while the other two blocks catch any Exception.
     */
    public BetterEnchantingTable(IEventBus modEventBus) {
        LOGGER.info("Better Enchanting Table mod initialized!");
        
        // Test mixin availability
        try {
            // Try to access a mixin class to see if it's loaded
            Class.forName("com.example.betterenchantingtable.mixin.TreasureEnchantmentMixin");
            LOGGER.info("\ud83d\udd27 MIXIN: TreasureEnchantmentMixin class loaded successfully!");
        } catch (ClassNotFoundException e) {
            LOGGER.error("\ud83d\udd27 MIXIN: Failed to load TreasureEnchantmentMixin: {}", e.getMessage());
        }
        
        // Initialize config
        try {
            // The config lives in a "betterenchantingtable" folder inside the loader's config
            // directory rather than directly in that directory.
            Path configDir = FMLPaths.CONFIGDIR.get().resolve("betterenchantingtable");
            simpleConfig = new SimpleConfig(configDir);
            
            // Load config data into our config instance
            BetterEnchantingTableConfig.getInstance().loadFromSimpleConfig(simpleConfig);
            
            LOGGER.info("Config loaded successfully");
        } catch (Exception e) {
            // If anything in this block throws, simpleConfig may stay null and
            // loadFromSimpleConfig may not have run, so the config singleton keeps whatever state
            // it already had.
            LOGGER.error("Failed to load config, continuing without config", e);
        }
        
        // Register event handlers
        try {
            // Each handler is registered as an instance, so the bus calls its non-static
            // @SubscribeEvent methods. BlockEventHandler below has only instance methods and
            // depends on this form of registration.
            NeoForge.EVENT_BUS.register(new BookshelfLinkHandler());
            NeoForge.EVENT_BUS.register(new EnchantingHandler());
            NeoForge.EVENT_BUS.register(new BlockEventHandler());
            NeoForge.EVENT_BUS.register(new TreasureEnchantmentHandler());
            // addListener works out the event type from the method reference's parameter, so
            // registerCommands runs only for RegisterCommandsEvent.
            NeoForge.EVENT_BUS.addListener(this::registerCommands);
            LOGGER.info("Event handlers registered successfully");
        } catch (Exception e) {
            LOGGER.error("Failed to register event handlers", e);
        }
    }
    
    /**
     * Class.forName on each name reports its own success or failure, so one missing class does not
     * stop the check on the rest.
     */
    private void testMixinClasses() {
        LOGGER.info("\ud83d\udd27 MIXIN: Testing mixin availability...");
        
        // Try to load mixin classes to verify they exist
        String[] testClasses = {
            "com.example.betterenchantingtable.mixin.EnchantmentMenuMixin",
            "com.example.betterenchantingtable.mixin.EnchantmentMixin"
        };
        
        for (String className : testClasses) {
            try {
                Class.forName(className);
                LOGGER.info("\ud83d\udd27 MIXIN: \u2713 {}", className);
            } catch (ClassNotFoundException e) {
                LOGGER.error("\ud83d\udd27 MIXIN: \u2717 {} - NOT FOUND", className);
            }
        }
    }
    
    /**
     * If the Mixin annotation class is missing, the method returns early and skips both the
     * per-class checks and the Mixins lookup. A missing Mixins class is logged only as a warning.
     */
    private void forceMixinClassLoading() {
        LOGGER.info("\ud83d\udd27 MIXIN: Starting mixin class loading check...");
        
        // Try to access Mixin core classes
        try {
            Class<?> mixinClass = Class.forName("org.spongepowered.asm.mixin.Mixin");
            LOGGER.info("\ud83d\udd27 MIXIN: Mixin core class found: {}", mixinClass);
        } catch (ClassNotFoundException e) {
            LOGGER.error("\ud83d\udd27 MIXIN: Mixin core classes not found! Mixins will not work.");
            return;
        }
        
        // Try to access our specific mixin classes
        String[] mixinClasses = {
            "com.example.betterenchantingtable.mixin.EnchantmentMenuMixin",
            "com.example.betterenchantingtable.mixin.EnchantmentMixin"
        };
        
        for (String className : mixinClasses) {
            try {
                Class.forName(className);
                LOGGER.info("\ud83d\udd27 MIXIN: Successfully loaded: {}", className);
            } catch (ClassNotFoundException e) {
                LOGGER.error("\ud83d\udd27 MIXIN: Failed to load mixin class: {}", className);
            }
        }
        
        // Try to access the Mixins configuration class
        try {
            Class.forName("org.spongepowered.asm.mixin.Mixins");
            LOGGER.info("\ud83d\udd27 MIXIN: Mixins configuration class found");
        } catch (ClassNotFoundException e) {
            LOGGER.warn("\ud83d\udd27 MIXIN: Mixins configuration class not found");
        }
    }


    
    /**
     * The whole tree hangs off one "betterenchanting" root, and requires() at the root gates every
     * subcommand at permission level 2.
     */
    private void registerCommands(RegisterCommandsEvent event) {
        // Brigadier enforces the argument bounds before an executor runs. For example, "setboost 6
        // 2.0" or "setboost 3 0.5" is rejected at parse time, so SetBoostCommand only sees a level
        // from 1 to 5 and a multiplier from 1.0 to 10.0. Each enchantment argument uses a
        // different suggestion list, but the parser accepts any resource location.
        event.getDispatcher().register(
            Commands.literal("betterenchanting")
                .requires(source -> source.hasPermission(2)) // OP level 2+
                .then(Commands.literal("showconfig")
                    .executes(ShowConfigCommand.INSTANCE))
                .then(Commands.literal("setboost")
                    .then(Commands.argument("level", IntegerArgumentType.integer(1, 5))
                        .then(Commands.argument("multiplier", FloatArgumentType.floatArg(1.0f, 10.0f))
                            .executes(SetBoostCommand.INSTANCE))))
                .then(Commands.literal("addexclusive")
                    .then(Commands.argument("enchantment", ResourceLocationArgument.id())
                        .suggests(EnchantmentSuggestionProvider.TREASURE_ENCHANTMENTS)
                        .executes(AddExclusiveCommand.INSTANCE)))
                .then(Commands.literal("removeexclusive")
                    .then(Commands.argument("enchantment", ResourceLocationArgument.id())
                        .suggests(EnchantmentSuggestionProvider.EXCLUSIVE_ENCHANTMENTS)
                        .executes(RemoveExclusiveCommand.INSTANCE)))
                .then(Commands.literal("addexcluded")
                    .then(Commands.argument("enchantment", ResourceLocationArgument.id())
                        .suggests(EnchantmentSuggestionProvider.ALL_ENCHANTMENTS)
                        .executes(AddExcludedCommand.INSTANCE)))
                .then(Commands.literal("removeexcluded")
                    .then(Commands.argument("enchantment", ResourceLocationArgument.id())
                        .suggests(EnchantmentSuggestionProvider.EXCLUDED_ENCHANTMENTS)
                        .executes(RemoveExcludedCommand.INSTANCE)))
                .then(Commands.literal("reload")
                    .executes(ReloadConfigCommand.INSTANCE))
        );
    }
    
    // Event handler for block events
    public static class BlockEventHandler {
        /**
         * Only an enchanting table being placed triggers initialization. Every other block
         * placement is ignored.
         */
        @net.neoforged.bus.api.SubscribeEvent
        public void onBlockPlace(net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent event) {
            if (event.getPlacedBlock().getBlock() == Blocks.ENCHANTING_TABLE) {
                BookshelfLinkHandler.initializeEnchantingTable((net.minecraft.world.level.Level) event.getLevel(), event.getPos());
            }
        }
        
        @net.neoforged.bus.api.SubscribeEvent
        public void onChiseledBookshelfChange(net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
            // This runs on any right-click of a chiseled bookshelf, whether or not its contents
            // change. The isClientSide check keeps the table scan on the logical server.
            if (event.getLevel().getBlockState(event.getPos()).getBlock() == Blocks.CHISELED_BOOKSHELF) {
                if (!event.getLevel().isClientSide()) {
                    // Check for enchanting tables within 2-block radius
                    BlockPos bookshelfPos = event.getPos();
                    // The scan covers a 5x5 area on two layers, 50 positions in all. For a
                    // bookshelf at (10,64,10), it checks x 8 to 12, z 8 to 12 and y 64 to 65.
                    // Tables lower than the bookshelf are not found. Every table in range is
                    // initialized again, including ones that were already set up.
                    for (int dx = -2; dx <= 2; dx++) {
                        for (int dz = -2; dz <= 2; dz++) {
                            for (int dy = 0; dy <= 1; dy++) { // Check current and one level above
                                BlockPos checkPos = bookshelfPos.offset(dx, dy, dz);
                                if (event.getLevel().getBlockState(checkPos).getBlock() == Blocks.ENCHANTING_TABLE) {
                                    BookshelfLinkHandler.initializeEnchantingTable(event.getLevel(), checkPos);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    // Track the current enchanting table context
    private static net.minecraft.world.level.Level currentEnchantingLevel = null;
    /**
     * The pair is one static slot shared by all callers and not tied to any player, so each call
     * to setCurrentEnchantingTable overwrites the previous table.
     */
    private static BlockPos currentEnchantingPos = null;

    /**
     * Both fields are assigned together, so the getters see a level and a position that belong to
     * the same table.
     */
    public static void setCurrentEnchantingTable(net.minecraft.world.level.Level level, BlockPos pos) {
        currentEnchantingLevel = level;
        currentEnchantingPos = pos;
        LOGGER.info("\ud83c\udfaf MAIN: Set current enchanting table at {}", pos);
    }

    /**
     * After this call, and before any set has happened, both getters return null, so callers have
     * to check for null.
     */
    public static void clearCurrentEnchantingTable() {
        currentEnchantingLevel = null;
        currentEnchantingPos = null;
        LOGGER.info("\ud83c\udfaf MAIN: Cleared current enchanting table context");
    }

    /**
     * This returns the level from the most recent set call, or null.
     */
    public static net.minecraft.world.level.Level getCurrentEnchantingLevel() {
        return currentEnchantingLevel;
    }

    public static BlockPos getCurrentEnchantingPos() {
        return currentEnchantingPos;
    }
}
