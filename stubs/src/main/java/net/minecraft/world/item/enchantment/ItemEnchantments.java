// Stand-in for Minecraft's ItemEnchantments: an item's enchantments and their levels, in order.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;

public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    private final Map<Holder<Enchantment>, Integer> enchantments;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) {
        this.enchantments = Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
    }

    public Set<Holder<Enchantment>> keySet() {
        return enchantments.keySet();
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    public int size() {
        return enchantments.size();
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    @Override
    public String toString() {
        return enchantments.entrySet().stream()
                .map(e -> e.getKey().getKey().location() + " " + e.getValue())
                .collect(Collectors.joining(", ", "{", "}"));
    }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments;

        public Mutable(ItemEnchantments from) {
            this.enchantments = new LinkedHashMap<>(from.enchantments);
        }

        public Set<Holder<Enchantment>> keySet() {
            return enchantments.keySet();
        }

        public int getLevel(Holder<Enchantment> enchantment) {
            return enchantments.getOrDefault(enchantment, 0);
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) {
                enchantments.remove(enchantment);
            } else {
                // Levels above 255 are stored as given here, while the game's Mutable.set caps
                // them at 255.
                enchantments.put(enchantment, level);
            }
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(enchantments);
        }
    }
}
