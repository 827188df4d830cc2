// Stand-in for Minecraft's ServerLevel: the overworld on the server, with its players, time and particles sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;

    public record SentParticles(SimpleParticleType type, double x, double y, double z, int count) {
    }

    public final List<SentParticles> sentParticles = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private long gameTime;

    public ServerLevel(RegistryAccess registryAccess) {
        super(registryAccess, false);
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** One tick of the level's time. */
    public void tick() {
        gameTime++;
    }

    public int getMinY() {
        return MIN_Y;
    }

    public int getMaxY() {
        return MAX_Y;
    }

    public void sendParticles(SimpleParticleType type, double x, double y, double z, int count,
                              double xDist, double yDist, double zDist, double speed) {
        // Records the particles instead of sending them, and returns nothing, while the game's
        // version sends them to nearby players and returns an int.
        sentParticles.add(new SentParticles(type, x, y, z, count));
    }
}
