// Stand-in for Minecraft's SimpleParticleType: a kind of particle, by name.
package net.minecraft.core.particles;

public record SimpleParticleType(String name) {
    @Override
    public String toString() {
        return name;
    }
}
