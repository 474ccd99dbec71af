package com.beltatix.zenkai.feature.rage;

import java.util.Locale;

/**
 * Desencadenante de ira, con su intensidad base y los cooldowns que consume.
 */
public enum RageTrigger {

    /** Gesto corporal — no consume el cooldown principal. */
    BODY_GESTURE(RageIntensity.LOW, false),
    /** Muere una mascota — consume el cooldown menor. */
    PET_DEATH(RageIntensity.LOW, false),
    /** Un aliado queda caído — consume el cooldown menor. */
    ALLY_DOWNED(RageIntensity.MEDIUM, false),
    /** Un aliado muere. */
    ALLY_DEATH(RageIntensity.HIGH, true),
    /** Rescate de un aliado caído (stand-up). */
    ALLY_RESCUED(RageIntensity.HIGH, true),
    /** El jugador sobrevive por un pelo. */
    CRITICAL_SURVIVAL(RageIntensity.EXCEPTIONAL, true),
    /** Un aliado muere mientras tú estás caído. */
    ALLY_DIES_WHILE_DOWNED(RageIntensity.EXCEPTIONAL, true),
    /** Extensión desde código (la intensidad se puede pasar explícita). */
    ADDON(RageIntensity.MEDIUM, true);

    private final RageIntensity intensity;
    /**
     * Covers only the main cooldown. The minor cooldown is decided by constant identity in
     * consumesMinorCooldown(), not by a constructor argument.
     */
    private final boolean consumesCooldown;

    RageTrigger(RageIntensity intensity, boolean consumesCooldown) {
        this.intensity = intensity;
        this.consumesCooldown = consumesCooldown;
    }

    /** Intensidad base del trigger. */
    public RageIntensity intensity() { return intensity; }

    /** Si consume el cooldown anti-spam principal. */
    public boolean consumesCooldown() { return consumesCooldown; }

    /** Si consume el cooldown menor, independiente del principal. */
    public boolean consumesMinorCooldown() {
        // Only these two use the minor cooldown. BODY_GESTURE consumes neither cooldown, so it is
        // never throttled.
        return this == PET_DEATH || this == ALLY_DOWNED;
    }

    /** Parsea el nombre del trigger; null si es nulo o desconocido. */
    public static RageTrigger parse(String s) {
        if (s == null) return null;
        try {
            // Trimmed and upper-cased with Locale.ROOT, so " pet_death " parses regardless of the
            // server locale. Unknown names return null instead of throwing.
            return RageTrigger.valueOf(s.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
