// Stand-in for Minecraft's DataComponentType: the name of a piece of data an item stack carries.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
