// Stand-in for NeoForge's FMLPaths: folders under the game directory (the working directory unless the host sets another).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDirectory = Path.of("").toAbsolutePath();
    private final String relativePath;

    FMLPaths(String relativePath) {
        this.relativePath = relativePath;
    }

    public static void setGameDirectory(Path directory) {
        gameDirectory = directory;
    }

    public Path get() {
        return gameDirectory.resolve(relativePath);
    }
}
