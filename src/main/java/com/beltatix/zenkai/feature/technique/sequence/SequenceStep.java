package com.beltatix.zenkai.feature.technique.sequence;

import java.util.concurrent.CompletableFuture;

/**
 * Un paso atómico de una secuencia. {@link #play} devuelve un
 * {@link CompletableFuture} que se completa cuando el paso debe terminar: el
 * siguiente paso de la secuencia arranca al completarse. Para pasos instantáneos
 * se devuelve un futuro ya completo.
 */
public interface SequenceStep {
    /**
     * Must return a non-null future; if it completes exceptionally, no later step runs.
     */
    CompletableFuture<Void> play(SequenceContext ctx);
}
