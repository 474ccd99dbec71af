package com.beltatix.zenkai.feature.technique.sequence.steps;

import com.beltatix.zenkai.feature.technique.sequence.SequenceContext;
import com.beltatix.zenkai.feature.technique.sequence.SequenceScheduler;
import com.beltatix.zenkai.feature.technique.sequence.SequenceStep;

import java.util.concurrent.CompletableFuture;

/**
 * Paso de animación: ejecuta el {@link Runnable} {@code onStart} y espera
 * {@code waitTicksAfter} ticks antes de que arranque el siguiente paso.
 */
public record AnimationStep(Runnable onStart, int waitTicksAfter) implements SequenceStep {

    @Override
    public CompletableFuture<Void> play(SequenceContext ctx) {
        // Runs before the wait is scheduled; if it throws, the wait is skipped and the rest of the
        // sequence fails.
        onStart.run();
        return SequenceScheduler.after(waitTicksAfter);
    }
}
