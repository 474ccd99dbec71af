/*
 * Keeps one default AuraModifier per race in a static EnumMap that is filled once when the class
 * loads. of reads an entry and replace overwrites one at runtime, so a replace changes what every
 * later of call returns for that race. Both methods fall back to AuraModifier.NONE for a null or
 * unmapped race or a null modifier, so of never returns null.
 */
package com.beltatix.zenkai.feature.aura;

import com.beltatix.zenkai.feature.Race;

import java.util.EnumMap;
import java.util.Map;

/**
 * Default innate {@link AuraModifier} per race.
 * The three boolean knobs are left off for every race.
 */
public final class RaceSignature {

    private RaceSignature() {}

    /**
     * Shared by of and replace. EnumMap throws on a null key in put, which is why replace must
     * reject a null race before storing.
     */
    private static final Map<Race, AuraModifier> SIGNATURES = new EnumMap<>(Race.class);

    static {
        // Arguments follow AuraModifier's constructor order; the final three are the boolean
        // knobs, false for every race here.
        SIGNATURES.put(Race.SAIYAN, new AuraModifier(
                0.010f, 0.10f, 0.04f,
                0.00f, 0.00f, 0.00f,
                1.10f, 1.00f,
                1.30f, 1.30f,
                false, false, false
        ));
        SIGNATURES.put(Race.HUMAN, new AuraModifier(
                0.050f, 0.00f, -0.05f,
                -0.06f, 0.00f, -0.05f,
                0.80f, 0.75f,
                1.00f, 1.00f,
                false, false, false
        ));
        SIGNATURES.put(Race.NAMEKIAN, new AuraModifier(
                0.070f, -0.10f, -0.06f,
                0.00f, -0.06f, 0.00f,
                0.75f, 0.80f,
                0.80f, 0.80f,
                false, false, false
        ));
        SIGNATURES.put(Race.ARCOSIAN, new AuraModifier(
                -0.040f, 0.09f, 0.00f,
                -0.07f, 0.04f, 0.13f,
                1.00f, 0.70f,
                1.00f, 1.00f,
                false, false, false
        ));
        SIGNATURES.put(Race.MAJIN, new AuraModifier(
                0.0f, -0.08f, 0.09f,
                0.07f, 0.0f, 0.0f,
                1.30f, 1.25f,
                1.15f, 1.15f,
                false, false, false
        ));
    }

    /** The race's innate signature, or {@link AuraModifier#NONE} if unmapped. */
    public static AuraModifier of(Race race) {
        if (race == null) return AuraModifier.NONE;
        // A Race constant with no entry in the static block yields NONE rather than null.
        return SIGNATURES.getOrDefault(race, AuraModifier.NONE);
    }

    /** Swaps a race's signature at runtime; a null modifier stores {@link AuraModifier#NONE}. */
    public static void replace(Race race, AuraModifier mod) {
        if (race == null) return;
        // The new value holds for this race until the next replace call.
        SIGNATURES.put(race, mod == null ? AuraModifier.NONE : mod);
    }
}
