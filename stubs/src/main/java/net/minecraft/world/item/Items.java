// Stand-in for Minecraft's Items: the kinds of item the mod tells apart.
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item("air");
    public static final Item ENCHANTED_BOOK = new Item("enchanted_book");
}
