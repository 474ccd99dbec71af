package com.beltatix.zenkai.feature.technique.sequence.steps;

import com.beltatix.zenkai.feature.technique.sequence.SequenceContext;
import com.beltatix.zenkai.feature.technique.sequence.SequenceScheduler;
import com.beltatix.zenkai.feature.technique.sequence.SequenceStep;

import java.util.concurrent.CompletableFuture;

/** Paso de pausa: espera {@code ticks} antes de que arranque el siguiente
 *  paso. */
public record PauseStep(int ticks) implements SequenceStep {
    @Override
    public CompletableFuture<Void> play(SequenceContext ctx) {
        // Changes nothing in the world; only the tick delay decides when the next step starts.
        return SequenceScheduler.after(ticks);
    }
}
