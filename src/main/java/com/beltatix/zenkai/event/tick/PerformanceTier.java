package com.beltatix.zenkai.event.tick;

/**
 * Performance tier factor: full for control play, reduced but never zero otherwise.
 */
public final class PerformanceTier {
    private PerformanceTier() {
    }

    /**
     * Returns 1.0 for control play and 0.5 for non-control play.
     */
    public static double of(boolean control) {
        // Non-control play keeps half the factor, so it is reduced but never zero.
        return control ? 1.0
                : 0.5;
    }
}
