package com.beltatix.zenkai.feature.rage;

/**
 * Outcome of handling a single trigger.
 */
public enum RageResult {
    /** El gatillo despertó la forma. */
    AWAKENING,
    /** El gatillo hizo avanzar el progreso, sin despertar aún. */
    PROGRESS,
    /** El gatillo solo quedó registrado, sin despertar ni avanzar. */
    RECORDED
}
