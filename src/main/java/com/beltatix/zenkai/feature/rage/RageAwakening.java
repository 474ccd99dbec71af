package com.beltatix.zenkai.feature.rage;

import com.beltatix.zenkai.feature.Race;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Modelo de una condición de despertar registrada.
 *
 * <p>Coincide cuando el disparador está entre {@code triggers} y la intensidad es al menos
 * {@code minIntensity}.
 */
public record RageAwakening(
    ResourceLocation form,
    Race race,
    Set<RageTrigger> triggers,
    RageIntensity minIntensity,
    double minParentMastery,
    boolean awakens
) {
    /**
     * Only triggers and intensity are checked; minParentMastery and awakens play no part in a
     * match.
     */
    public boolean matches(RageTrigger trigger, RageIntensity intensity) {
        return triggers.contains(trigger) && intensity.atLeast(minIntensity);
    }
}
