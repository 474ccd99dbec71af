package com.beltatix.zenkai.feature.combat.entity;

/**
 * Una capa de transformación de un mob: al llegar a cierta vida sube su poder y cura
 * un porcentaje, durante una duración.
 *
 * @param atHealthPct  umbral de vida en % (0–100, exclusivo).
 * @param powerMult    multiplicador de poder (>1) durante la capa.
 * @param durationTicks duración de la capa en ticks.
 * @param healPct      porcentaje de vida que cura (0–100).
 */
public record EntityTransformation(double atHealthPct, double powerMult, int durationTicks, double healPct) {

    /** Duración por defecto (~3 s). */
    public static final int DEFAULT_DURATION_TICKS = 60;

    /**
     * Both threshold bounds are exclusive and powerMult must be strictly above 1. For example,
     * (50, 1.5, 60, 25) passes, while (100, 1.5, 60, 25) or a powerMult of 1.0 fails.
     */
    public boolean valid() {
        return atHealthPct > 0 && atHealthPct < 100 && powerMult > 1.0D && durationTicks > 0
                && healPct >= 0 && healPct <= 100;
    }
}
