/*
 * Carries a particle type, a 0xRRGGBB colour and a scale, together with codecs that rebuild it
 * from data or from network bytes. Both codecs encode only the colour and scale; the type is fixed
 * when the codec is built, so each particle type needs its own codec instance. red, green and blue
 * unpack the colour into 0..1 floats.
 */
package com.beltatix.zenkai.content.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Opciones de las partículas de energía del mod: su tipo, color 0xRRGGBB y escala. */
public record ZenkaiParticleOptions(ParticleType<ZenkaiParticleOptions> type, int rgb, float scale) implements ParticleOptions {
    @Override
    public ParticleType<ZenkaiParticleOptions> getType() { return type; }

    /** Las opciones de un tipo, leídas de datos. */
    public static MapCodec<ZenkaiParticleOptions> codec(ParticleType<ZenkaiParticleOptions> type) {
        // Both rgb and scale are required keys; the type comes from the captured parameter.
        return RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.fieldOf("rgb").forGetter(ZenkaiParticleOptions::rgb),
                Codec.FLOAT.fieldOf("scale").forGetter(ZenkaiParticleOptions::scale))
                .apply(i, (rgb, scale) -> new ZenkaiParticleOptions(type, rgb, scale)));
    }

    /** Las opciones de un tipo, por la red. */
    public static StreamCodec<RegistryFriendlyByteBuf, ZenkaiParticleOptions> streamCodec(ParticleType<ZenkaiParticleOptions> type) {
        // Wire order is the int colour and then the float scale; reading and writing must match
        // it.
        return StreamCodec.composite(ByteBufCodecs.INT, ZenkaiParticleOptions::rgb, ByteBufCodecs.FLOAT, ZenkaiParticleOptions::scale,
                (rgb, scale) -> new ZenkaiParticleOptions(type, rgb, scale));
    }

    /**
     * For example, 0xFF8000 gives red 1.0, green 128/255 ≈ 0.502 and blue 0.
     */
    public float red() { return ((rgb >> 16) & 0xFF) / 255f; }

    public float green() { return ((rgb >> 8) & 0xFF) / 255f; }

    public float blue() { return (rgb & 0xFF) / 255f; }
}
