// Stand-in for NeoForge's PlayerEnchantItemEvent: posted once the table has enchanted the item.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class PlayerEnchantItemEvent extends Event {
    private final Player player;
    // read by the mod's handlers by reflection
    private final ItemStack enchantedItem;

    public PlayerEnchantItemEvent(Player player, ItemStack enchantedItem) {
        this.player = player;
        this.enchantedItem = enchantedItem;
    }

    public Player getEntity() {
        return player;
    }
}
