package com.beltatix.zenkai.feature.technique.vfx;

import com.beltatix.zenkai.content.particle.ZenkaiParticleOptions;
import com.beltatix.zenkai.registry.ModParticles;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Definición de un efecto VFX de técnica cargada desde datapack: un conjunto de
 * emisores de partículas ZenkaiParticle, un sonido opcional y un ease de tinte
 * (t → rgb). {@link #spawn} emite con {@code ServerLevel.sendParticles} (visible a
 * jugadores cercanos), no requiere clase cliente.
 *
 * <p>El color no viene en la spec: se <b>sustituye en runtime</b> con el {@code rgb}
 * recibido al spawnear, así un mismo efecto pinta cualquier técnica.
 */
public record ZenkaiVfxEffect(
        List<ZenkaiVfxEffect.ParticleSpec> particles,
        @Nullable ZenkaiVfxEffect.SoundSpec sound,
        @Nullable List<ZenkaiVfxEffect.TintStop> tint,
        /** id opcional de una secuencia de frames; null si no se define. */
        @Nullable String frames) {

    public record ParticleSpec(
            ParticleSpec.Kind type,
            int count,
            float scale,
            /** Si es true, la dispersión horizontal (XZ) es la del contexto; si es
             *  false, no hay dispersión horizontal. */
            boolean spreadFromTarget,
            /** Dispersión vertical (Y de sendParticles). */
            double spreadY,
            /** Velocidad de expulsión (sendParticles speed). 0 = quieto. */
            double speed) {

        public enum Kind { IMPACT, SPARK, ARC }
    }

    public record SoundSpec(ResourceLocation soundId, float volume, float pitch) {}

    /** Parada del ease de tinte: {@code t} en [0,1], {@code rgb} en 0xRRGGBB. El
     *  spawn usa siempre el color de la técnica. */
    public record TintStop(float t, int rgb) {}

    /** Instancia el efecto en {@code pos} con el color de la técnica {@code rgb}.
     *  {@code contextSpreadXZ} es la dispersión horizontal que se aplica a las
     *  specs marcadas {@code spreadFromTarget}. */
    public void spawn(ServerLevel level, Vec3 pos, int rgb, double contextSpreadXZ) {
        for (ParticleSpec p : particles) {
            // Every spec is tinted with the technique rgb passed in; the tint stops are not read
            // here.
            ZenkaiParticleOptions opts = switch (p.type()) {
                case IMPACT -> ModParticles.impact(rgb, p.scale());
                case SPARK  -> ModParticles.spark(rgb, p.scale());
                case ARC    -> ModParticles.arc(rgb, p.scale());
            };
            // Example: contextSpreadXZ 0.8 gives X and Z spread 0.8 to specs with
            // spreadFromTarget, while other specs get 0 and stay on the vertical line through pos.
            double dxz = p.spreadFromTarget() ? contextSpreadXZ : 0.0;
            level.sendParticles(opts, pos.x, pos.y, pos.z,
                    p.count(), dxz, p.spreadY(), dxz, p.speed());
        }
        if (sound != null) {
            // An id that resolves to nothing skips only the sound; the particles have already been
            // sent.
            SoundEvent ev = BuiltInRegistries.SOUND_EVENT.get(sound.soundId());
            if (ev != null) {
                // Null player, so no nearby player is excluded from hearing the sound.
                level.playSound(null, pos.x, pos.y, pos.z, ev,
                        SoundSource.PLAYERS, sound.volume(), sound.pitch());
            }
        }
    }
}
