// Stand-in for Minecraft's RegistryAccess: the registries by their keys.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Optional<Registry<E>> lookup(ResourceKey<Registry<E>> key);

    default <E> Registry<E> lookupOrThrow(ResourceKey<Registry<E>> key) {
        return lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }

    class Frozen implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> registries;

        public Frozen(Map<ResourceKey<?>, Registry<?>> registries) {
            this.registries = Map.copyOf(registries);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> lookup(ResourceKey<Registry<E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }
    }
}
