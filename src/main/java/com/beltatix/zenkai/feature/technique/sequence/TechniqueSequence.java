package com.beltatix.zenkai.feature.technique.sequence;

import com.beltatix.zenkai.feature.technique.sequence.steps.VfxStep;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceLocation;

/**
 * Ensamblador de secuencias: una lista ordenada de {@link SequenceStep}.
 * {@link #run} los encadena con {@link CompletableFuture#thenCompose}, de modo que
 * cada paso arranca cuando termina el anterior.
 */
public record TechniqueSequence(List<SequenceStep> steps) {

    /** La secuencia con la que sale la técnica {@code id}: su efecto VFX {@code zenkai:<id>} en el punto de salida. */
    public static TechniqueSequence of(String id) {
        return new TechniqueSequence(List.of(new VfxStep(ResourceLocation.fromNamespaceAndPath("zenkai", id), 0.5)));
    }

    public CompletableFuture<Void> run(SequenceContext ctx) {
        // Completed seed, so an empty step list yields an already finished future.
        CompletableFuture<Void> chain = CompletableFuture.completedFuture(null);
        for (SequenceStep step : steps) {
            // Each play call is deferred until the previous future completes; a failure skips
            // every later step and fails the returned future.
            chain = chain.thenCompose(v -> step.play(ctx));
        }
        return chain;
    }
}
