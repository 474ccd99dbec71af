/*
 * Registers the mod's particle types and gives short factory methods for building their options.
 * Six types share ZenkaiParticleOptions, carrying an rgb int and a scale. The two aura rock types
 * use vanilla BlockParticleOption, carrying a block state. Both kinds are made by a private helper
 * that creates one anonymous ParticleType per name, wiring its codecs to that same type instance.
 * The factory methods call get() on the holders, so they only work once the registry event has
 * run.
 */
package com.beltatix.zenkai.registry;

import com.beltatix.zenkai.Zenkai;
import com.beltatix.zenkai.content.particle.ZenkaiParticleOptions;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Tipos de partícula del mod y atajos para sus opciones coloreadas. */
public final class ModParticles {
    /**
     * The holders below resolve only after this register's registry event has fired.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(Registries.PARTICLE_TYPE, Zenkai.MODID);

    public static final DeferredHolder<ParticleType<?>, ParticleType<ZenkaiParticleOptions>> IMPACT = zenkai("impact");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ZenkaiParticleOptions>> SPARK = zenkai("spark");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ZenkaiParticleOptions>> ARC = zenkai("arc");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ZenkaiParticleOptions>> ENERGY_MOTE = zenkai("energy_mote");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ZenkaiParticleOptions>> AURA_DUST = zenkai("aura_dust");
    public static final DeferredHolder<ParticleType<?>, ParticleType<ZenkaiParticleOptions>> STUN_STAR = zenkai("stun_star");
    /** Rocas que suelta el aura al cargar: caen, o flotan con la variante levitante. */
    public static final DeferredHolder<ParticleType<?>, ParticleType<BlockParticleOption>> AURA_ROCK = block("aura_rock");
    /**
     * Uses the same options and codecs as AURA_ROCK; nothing registered here distinguishes falling
     * rocks from floating ones beyond the registry name.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<BlockParticleOption>> AURA_ROCK_FLOAT = block("aura_rock_float");

    private ModParticles() {}

    /**
     * rgb and scale pass straight into the options together with the resolved type, so the
     * resulting options always name the particle type they belong to.
     */
    public static ZenkaiParticleOptions impact(int rgb, float scale) { return new ZenkaiParticleOptions(IMPACT.get(), rgb, scale); }

    public static ZenkaiParticleOptions spark(int rgb, float scale) { return new ZenkaiParticleOptions(SPARK.get(), rgb, scale); }

    public static ZenkaiParticleOptions arc(int rgb, float scale) { return new ZenkaiParticleOptions(ARC.get(), rgb, scale); }

    public static ZenkaiParticleOptions energyMote(int rgb, float scale) { return new ZenkaiParticleOptions(ENERGY_MOTE.get(), rgb, scale); }

    public static ZenkaiParticleOptions auraDust(int rgb, float scale) { return new ZenkaiParticleOptions(AURA_DUST.get(), rgb, scale); }

    public static ZenkaiParticleOptions stunStar(int rgb, float scale) { return new ZenkaiParticleOptions(STUN_STAR.get(), rgb, scale); }

    /**
     * Each call makes a distinct anonymous ParticleType whose codecs are built with this, so
     * options decoded from the network or from a command come back tagged with the exact type that
     * was encoded. The false argument leaves these particles under the client's normal particle
     * limit.
     */
    private static DeferredHolder<ParticleType<?>, ParticleType<ZenkaiParticleOptions>> zenkai(String name) {
        return PARTICLES.register(name, () -> new ParticleType<ZenkaiParticleOptions>(false) {
            @Override
            public MapCodec<ZenkaiParticleOptions> codec() {
                return ZenkaiParticleOptions.codec(this);
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, ZenkaiParticleOptions> streamCodec() {
                return ZenkaiParticleOptions.streamCodec(this);
            }
        });
    }

    /**
     * Same pattern as zenkai(), but with vanilla's block-state options codecs bound to this type;
     * each of the two aura rock names therefore gets its own type object.
     */
    private static DeferredHolder<ParticleType<?>, ParticleType<BlockParticleOption>> block(String name) {
        return PARTICLES.register(name, () -> new ParticleType<BlockParticleOption>(false) {
            @Override
            public MapCodec<BlockParticleOption> codec() {
                return BlockParticleOption.codec(this);
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, BlockParticleOption> streamCodec() {
                return BlockParticleOption.streamCodec(this);
            }
        });
    }
}
