/*
 * Holds the mod's enchanting settings in memory: a boost value for each enchantment max level,
 * plus an "exclusive" set and an "excluded" set of enchantment ids. loadFromSimpleConfig builds
 * these from a SimpleConfig's string-based data and skips bad entries with a warning. The mutators
 * change the in-memory copy, and when a SimpleConfig is attached they also write the change into
 * it and save it. Lookups read only the in-memory copy, so they give empty or zero results until a
 * load has run. One shared instance is created lazily through getInstance.
 */
package com.example.betterenchantingtable;

import com.example.betterenchantingtable.config.SimpleConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.enchantment.Enchantment;

import org.slf4j.Logger;

public class BetterEnchantingTableConfig {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BetterEnchantingTableConfig INSTANCE;
    private static final Logger LOG = BetterEnchantingTable.LOGGER;
    
    /**
     * Keys come from the string keys of the config data after parsing them as ints, and values are
     * the boosts returned by getBoostForMaxLevel.
     */
    private final Map<Integer, Double> boostByMaxLevel = new HashMap<>();
    private final Set<ResourceLocation> exclusive = new HashSet<>();
    private final Set<ResourceLocation> excluded = new HashSet<>();
    /**
     * Null until setSimpleConfig or loadFromSimpleConfig runs, and while it is null the mutators
     * change memory only and reload does nothing.
     */
    private SimpleConfig simpleConfig;
    
    private BetterEnchantingTableConfig() {
        // Private constructor to prevent instantiation
    }
    
    public static BetterEnchantingTableConfig getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BetterEnchantingTableConfig();
        }
        return INSTANCE;
    }
    
    /**
     * Attaches the config without reading it, so lookups keep their current contents until
     * loadFromSimpleConfig or reload runs.
     */
    public void setSimpleConfig(SimpleConfig simpleConfig) {
        this.simpleConfig = simpleConfig;
    }
    
    public void loadFromSimpleConfig(SimpleConfig simpleConfig) {
        // Store the SimpleConfig instance
        this.simpleConfig = simpleConfig;
        
        // Convert from SimpleConfig data to our data structures
        SimpleConfig.ConfigData config = simpleConfig.getConfig();
        
        // Load boost by max level
        boostByMaxLevel.clear();
        // Each key must parse as an int: "5" becomes 5, but "five" or "5.0" throws, and that entry
        // is logged and skipped while the rest still load. Clearing the map first keeps keys that
        // were removed from the file from lingering.
        for (Map.Entry<String, Double> entry : config.boostByMaxLevel.entrySet()) {
            try {
                int maxLvl = Integer.parseInt(entry.getKey());
                double boost = entry.getValue();
                boostByMaxLevel.put(maxLvl, boost);
            } catch (NumberFormatException e) {
                LOG.warn("Invalid level in config: {}", entry.getKey());
            }
        }

        // Load exclusive list
        exclusive.clear();
        for (String s : config.exclusive) {
            // tryParse returns null for an invalid id instead of throwing, so one bad entry is
            // dropped with a warning and does not abort the load.
            ResourceLocation rl = ResourceLocation.tryParse(s);
            if (rl != null) {
                exclusive.add(rl);
            } else {
                LOG.warn("Invalid ResourceLocation in exclusive list: {}", s);
            }
        }

        // Load excluded list
        excluded.clear();
        for (String s : config.excluded) {
            ResourceLocation rl = ResourceLocation.tryParse(s);
            if (rl != null) {
                excluded.add(rl);
            } else {
                LOG.warn("Invalid ResourceLocation in excluded list: {}", s);
            }
        }

        LOG.info("[BetterEnchantingTableConfig] Loaded config successfully!");
        LOG.info("boostByMaxLevel={}, exclusive={}, excluded={}", boostByMaxLevel, exclusive, excluded);
    }
    
    // Mutators that also persist to the SimpleConfig
    public void setBoost(int level, float multiplier) {
        // The float is widened to double, so 1.1f is stored as about 1.100000023841858. It is
        // saved under the string form of the level, such as "3", which loadFromSimpleConfig parses
        // back.
        boostByMaxLevel.put(level, (double) multiplier);
        
        // Update the underlying SimpleConfig
        if (simpleConfig != null) {
            simpleConfig.getConfig().boostByMaxLevel.put(String.valueOf(level), (double) multiplier);
            // Every mutator saves right away, so each call writes the whole config.
            simpleConfig.saveConfig();
        }
    }
    
    public void addExclusive(ResourceLocation enchantment) {
        exclusive.add(enchantment);
        
        // Update the underlying SimpleConfig
        if (simpleConfig != null) {
            // Stores the id's string form, which is the same form loadFromSimpleConfig reads back
            // with tryParse.
            simpleConfig.getConfig().exclusive.add(enchantment.toString());
            simpleConfig.saveConfig();
        }
    }
    
    public void removeExclusive(ResourceLocation enchantment) {
        exclusive.remove(enchantment);
        
        // Update the underlying SimpleConfig
        if (simpleConfig != null) {
            simpleConfig.getConfig().exclusive.remove(enchantment.toString());
            simpleConfig.saveConfig();
        }
    }
    
    public void addExcluded(ResourceLocation enchantment) {
        excluded.add(enchantment);
        
        // Update the underlying SimpleConfig
        if (simpleConfig != null) {
            simpleConfig.getConfig().excluded.add(enchantment.toString());
            simpleConfig.saveConfig();
        }
    }
    
    public void removeExcluded(ResourceLocation enchantment) {
        excluded.remove(enchantment);
        
        // Update the underlying SimpleConfig  
        if (simpleConfig != null) {
            simpleConfig.getConfig().excluded.remove(enchantment.toString());
            simpleConfig.saveConfig();
        }
    }
    
    public void reload() {
        // Reload from file and apply to our data structures
        if (simpleConfig != null) {
            // The file must be re-read before rebuilding; otherwise loadFromSimpleConfig would
            // copy the old data again.
            simpleConfig.reload();
            loadFromSimpleConfig(simpleConfig);
        }
    }
    
    public boolean isValidEnchantment(ResourceLocation enchantmentId, MinecraftServer server) {
        // Returns false when the server has no enchantment registry or the id is not registered in
        // it. The exclusive and excluded sets are not checked here.
        return server.registryAccess()
            .lookup(Registries.ENCHANTMENT)
            .map(lookup -> {
                ResourceKey<Enchantment> enchantmentKey =
                        ResourceKey.create(Registries.ENCHANTMENT, enchantmentId);
                return lookup.get(enchantmentKey).isPresent();
            })
            .orElse(false);
    }
    
    // Getters return copies
    public Map<Integer, Double> getBoostMap() { return new HashMap<>(boostByMaxLevel); }
    /**
     * Callers get copies, so changing a returned set neither affects lookups nor persists; use the
     * mutators for changes.
     */
    public Set<ResourceLocation> getExclusive() { return new HashSet<>(exclusive); }
    public Set<ResourceLocation> getExcluded() { return new HashSet<>(excluded); }
    
    // Lookup helpers
    public double getBoostForMaxLevel(int maxLevel) {
        // Levels with no entry give 0.0. With {3=0.5}, max level 3 returns 0.5 and max level 4
        // returns 0.0.
        return boostByMaxLevel.getOrDefault(maxLevel, 0.0d);
    }
    public boolean isExclusive(ResourceLocation rl) {
        return exclusive.contains(rl);
    }
    public boolean isExcluded(ResourceLocation rl) {
        return excluded.contains(rl);
    }
}
