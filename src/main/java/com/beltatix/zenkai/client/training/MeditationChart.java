package com.beltatix.zenkai.client.training;

import java.util.List;

/**
 * Chart del minijuego de meditación.
 */
public record MeditationChart(String discId, int durationMs, int lanes,
                              String difficultyHint, List<MeditationNote> notes) {

    /** Una nota: instante (ms) y carril. */
    public record MeditationNote(int timeMs, int lane) {}
}
