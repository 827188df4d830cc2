// Stand-in for Minecraft's Item: a kind of item, by name.
package net.minecraft.world.item;

public record Item(String name) {
    @Override
    public String toString() {
        return name;
    }
}
