package com.beltatix.zenkai.feature.combat;

import java.util.Random;

/**
 * Pure, deterministic math for the grab escape skill check. A "needle"
 * oscillates across a 0..1 bar; a press succeeds while it sits inside the
 * success zone. The zone's position is derived from a seed and check index, so
 * any side computing it from the same inputs gets the same result.
 *
 * <p>No state, no Minecraft types -- just bar maths in normalised [0,1] units.
 */
public final class GrabSkillCheck {
    private GrabSkillCheck() {}

    /**
     * Input leniency, as a fraction of the bar width. A press counts if the
     * needle is within this distance of the zone.
     */
    public static final double TOLERANCE = 0.03;

    /** Latency allowance in ticks. */
    public static final float LATENCY_TICKS = 8f;

    /**
     * Needle position in [0,1] after {@code elapsedTicks}, sweeping 0 -> 1 -> 0,
     * each leg taking {@code sweepTicks}. Triangle wave, so it bounces rather
     * than wrapping.
     */
    public static double needlePos(double elapsedTicks, int sweepTicks) {
        // Clamps the sweep to at least 1 tick to avoid dividing by zero. Example: sweep 20,
        // elapsed 30 -> t 1.5 -> needle 0.5 on the way back.
        double t = elapsedTicks / Math.max(1, sweepTicks);
        double phase = t % 2.0;
        // Java % keeps the dividend's sign, so negative elapsed time is folded back into [0,2).
        if (phase < 0) phase += 2.0;
        return phase < 1.0 ? phase : 2.0 - phase;
    }

    /**
     * The start (0..1) of the success zone for a given check. Deterministic in
     * {@code seed} + {@code index}. The start lies in [0.20, 0.95 - width], or
     * is 0.20 when the zone is wider than that range allows.
     */
    public static double zoneStart(long seed, int index, double width) {
        // java.util.Random is deterministic per seed, so equal seed and index give the same zone
        // on both sides.
        double r = new Random(seed * 31L + index).nextDouble();
        double lo = 0.20;
        // Example: width 0.25 -> start in [0.20, 0.70). Width above 0.75 pins the start at 0.20.
        double hi = Math.max(lo, 0.95 - width);
        return lo + r * (hi - lo);
    }

    /** True when {@code needle} is within the zone +/- {@link #TOLERANCE} leniency. */
    public static boolean inZone(double needle, double zoneStart, double zoneWidth) {
        // Example: start 0.4, width 0.2 -> presses count from 0.37 to 0.63.
        return needle >= zoneStart - TOLERANCE && needle <= zoneStart + zoneWidth + TOLERANCE;
    }
}
