// Stand-in for Minecraft's ResourceLocation: a namespaced id, "namespace:path".
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation tryParse(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = id.substring(colon + 1);
        boolean valid = !path.isEmpty() && namespace.matches("[a-z0-9_.-]*") && path.matches("[a-z0-9_.\\-/]+");
        return valid ? new ResourceLocation(namespace.isEmpty() ? "minecraft" : namespace, path) : null;
    }

    public static ResourceLocation parse(String id) {
        ResourceLocation location = tryParse(id);
        // This stub throws IllegalArgumentException, while the game throws its own
        // ResourceLocationException.
        if (location == null) throw new IllegalArgumentException("Not a valid resource location: " + id);
        return location;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
