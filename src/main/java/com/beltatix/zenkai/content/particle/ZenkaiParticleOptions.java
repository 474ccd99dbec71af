package com.beltatix.zenkai.content.particle;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

/** Opciones de las partículas de energía del mod: su tipo, color 0xRRGGBB y escala. */
public record ZenkaiParticleOptions(ParticleType<ZenkaiParticleOptions> type, int rgb, float scale) implements ParticleOptions {
    @Override
    public ParticleType<ZenkaiParticleOptions> getType() { return type; }

    public float red() { return ((rgb >> 16) & 0xFF) / 255f; }

    public float green() { return ((rgb >> 8) & 0xFF) / 255f; }

    public float blue() { return (rgb & 0xFF) / 255f; }
}
