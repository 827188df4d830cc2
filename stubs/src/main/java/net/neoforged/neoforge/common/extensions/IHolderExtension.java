// Stand-in for NeoForge's IHolderExtension: a registry entry's key.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.resources.ResourceKey;

public interface IHolderExtension<T> {
    ResourceKey<T> getKey();
}
