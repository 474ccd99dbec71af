// Stand-in of Minecraft 1.21.1: only the members this mod calls, with plain bodies.
package net.minecraft.core.particles;

/** A particle kind with no options: the type is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(boolean overrideLimiter) { super(overrideLimiter); }

    @Override public ParticleType<?> getType() { return this; }

    @Override public com.mojang.serialization.MapCodec<SimpleParticleType> codec() { return json -> this; }

    @Override public net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, SimpleParticleType> streamCodec() {
        return net.minecraft.network.codec.StreamCodec.unit(this);
    }
}
