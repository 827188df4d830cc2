// Stand-in for Minecraft's Registry: entries by key, in the order they were registered.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final Map<ResourceKey<T>, Holder.Reference<T>> entries = new LinkedHashMap<>();

    public Holder.Reference<T> register(ResourceKey<T> key, T value, Set<TagKey<T>> tags) {
        Holder.Reference<T> holder = new Holder.Reference<>(key, value, tags);
        // A key registered twice replaces the old entry here; the game's registry throws instead.
        entries.put(key, holder);
        return holder;
    }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return Optional.ofNullable(entries.get(key));
    }

    public Stream<Holder.Reference<T>> listElements() {
        return entries.values().stream();
    }
}
