// Stand-in for Minecraft's ParticleTypes: the particle the mod sends.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType WITCH = new SimpleParticleType("minecraft:witch");
}
