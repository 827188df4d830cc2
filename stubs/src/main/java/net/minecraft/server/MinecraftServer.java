// Stand-in for Minecraft's server: the game's enchantments, the overworld, the command tree and the tick.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    // The game's enchantments with their highest level; * marks the treasure ones.
    private static final String ENCHANTMENTS = "protection 4, fire_protection 4, feather_falling 4, blast_protection 4, "
            + "projectile_protection 4, respiration 3, aqua_affinity 1, thorns 3, depth_strider 3, frost_walker 2*, "
            + "binding_curse 1*, soul_speed 3*, swift_sneak 3*, sharpness 5, smite 5, bane_of_arthropods 5, knockback 2, "
            + "fire_aspect 2, looting 3, sweeping_edge 3, efficiency 5, silk_touch 1, unbreaking 3, fortune 3, power 5, "
            + "punch 2, flame 1, infinity 1, luck_of_the_sea 3, lure 3, loyalty 3, impaling 5, riptide 3, channeling 1, "
            + "multishot 1, quick_charge 3, piercing 4, density 5, breach 4, wind_burst 3*, mending 1*, vanishing_curse 1*";

    private final RegistryAccess.Frozen registryAccess;
    private final ServerLevel overworld;
    private final CommandDispatcher<CommandSourceStack> commandDispatcher = new CommandDispatcher<>();

    public MinecraftServer() {
        Registry<Enchantment> enchantments = new Registry<>();
        for (String entry : ENCHANTMENTS.split(", ")) {
            String[] nameAndLevel = entry.split(" ");
            boolean treasure = nameAndLevel[1].endsWith("*");
            enchantments.register(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(nameAndLevel[0])),
                    new Enchantment(Integer.parseInt(nameAndLevel[1].replace("*", ""))),
                    treasure ? Set.of(EnchantmentTags.TREASURE) : Set.of());
        }
        registryAccess = new RegistryAccess.Frozen(Map.of(Registries.ENCHANTMENT, enchantments));
        overworld = new ServerLevel(registryAccess);
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public CommandDispatcher<CommandSourceStack> getCommandDispatcher() {
        return commandDispatcher;
    }

    /** One server tick: the overworld's time moves on, then ServerTickEvent.Post is posted. */
    public void tickServer() {
        // Only the overworld ticks and only Post is posted, while NeoForge also posts
        // ServerTickEvent.Pre before the game's tick.
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
