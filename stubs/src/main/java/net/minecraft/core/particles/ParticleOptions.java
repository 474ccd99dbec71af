// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
