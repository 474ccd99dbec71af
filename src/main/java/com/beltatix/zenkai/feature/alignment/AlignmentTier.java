package com.beltatix.zenkai.feature.alignment;

/** Tramo del alineamiento (-100..100): malvado, neutral o bueno. */
public enum AlignmentTier {
    EVIL,
    NEUTRAL,
    GOOD;

    /** Cota de cada extremo: -25 o menos es malvado, 25 o más es bueno. */
    public static final int THRESHOLD = 25;

    public static AlignmentTier of(int alignment) {
        if (alignment <= -THRESHOLD) return EVIL;
        return alignment >= THRESHOLD ? GOOD : NEUTRAL;
    }
}
