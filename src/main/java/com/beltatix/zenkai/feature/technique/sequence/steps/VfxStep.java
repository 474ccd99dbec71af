package com.beltatix.zenkai.feature.technique.sequence.steps;

import com.beltatix.zenkai.feature.technique.sequence.SequenceContext;
import com.beltatix.zenkai.feature.technique.sequence.SequenceStep;
import com.beltatix.zenkai.feature.technique.vfx.ZenkaiVfxEffect;
import com.beltatix.zenkai.feature.technique.vfx.ZenkaiVfxRegistry;

import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Paso de VFX: resuelve por id un {@link ZenkaiVfxEffect} del registry
 * (datapack) y lo instancia en {@code ctx.origin()} con el color {@code ctx.rgb()}.
 *
 * <p>Si la definición falta, el efecto simplemente no se spawnea (se registra un
 * aviso) y la secuencia sigue.
 */
public record VfxStep(ResourceLocation effectId, double spreadXZ) implements SequenceStep {

    private static final Logger LOGGER = LoggerFactory.getLogger("Zenkai-Sequence");

    @Override
    public CompletableFuture<Void> play(SequenceContext ctx) {
        // Looked up on every play, so effects replaced by a reload apply without rebuilding the
        // step.
        ZenkaiVfxEffect fx = ZenkaiVfxRegistry.get(effectId);
        if (fx == null) {
            LOGGER.warn("[Zenkai] VfxStep: sin efecto '{}' (datapack roto/borrado).", effectId);
        } else {
            fx.spawn(ctx.level(), ctx.origin(), ctx.rgb(), spreadXZ);
        }
        // Spawning is instantaneous, so the next step starts at once, whether or not the effect
        // was found.
        return CompletableFuture.completedFuture(null);
    }
}
