package com.beltatix.zenkai.feature.rage;

import com.beltatix.zenkai.config.ServerConfig;

import java.util.Locale;

/**
 * Intensidad de un despertar de rabia. Cada nivel tiene una duración en
 * minutos definida en la config del servidor.
 */
public enum RageIntensity {
    /**
     * Declaration order is the ranking that atLeast() compares, so reordering changes every gate.
     */
    LOW,
    MEDIUM,
    HIGH,
    EXCEPTIONAL;

    /** Minutos según la config del servidor. */
    public double minutes() {
        // The value is read from the config on each call, not cached.
        return switch (this) {
            case LOW -> ServerConfig.RAGE_MINUTES_LOW.get();
            case MEDIUM -> ServerConfig.RAGE_MINUTES_MEDIUM.get();
            case HIGH -> ServerConfig.RAGE_MINUTES_HIGH.get();
            case EXCEPTIONAL -> ServerConfig.RAGE_MINUTES_EXCEPTIONAL.get();
        };
    }

    /** Orden relativo. Útil para gates ("a partir de HIGH"). */
    public boolean atLeast(RageIntensity min) {
        // For example, HIGH.atLeast(MEDIUM) is true and MEDIUM.atLeast(HIGH) is false.
        return this.ordinal() >= min.ordinal();
    }

    /** Resuelve el enum desde texto (case-insensitive); {@code fallback} si es nulo o desconocido. */
    public static RageIntensity parse(String s, RageIntensity fallback) {
        if (s == null) return fallback;
        try {
            // Surrounding whitespace and case are ignored, so " high " parses as HIGH.
            return RageIntensity.valueOf(s.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
