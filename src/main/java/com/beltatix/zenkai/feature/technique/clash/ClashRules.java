package com.beltatix.zenkai.feature.technique.clash;

import java.util.Random;

/**
 * Pure logic of the clash minigame — cursor and scoring — with no Minecraft types.
 *
 * <h3>The slider</h3>
 * The cursor bounces {@code 0 → MAX → 0 → …} at {@code period} ticks per full bounce,
 * offset by a per-slider seed. No press keeps the free-run cursor at the end of the
 * window, scaled down by a penalty.
 */
public final class ClashRules {
    private ClashRules() {}

    /** Bar maximum. */
    public static final int MAX = 1000;

    /** Start of the top ~5% band of the bar. */
    public static final int PERFECT_FROM = 950;

    /** Speed ids. */
    public static final int SPEED_SLOW = 0, SPEED_MEDIUM = 1, SPEED_FAST = 2;

    /** Everything the minigame + scorer need. */
    public record Params(int duration, int period, int speed) {
        public Params {
            // Clamps keep duration at least one tick, period positive for the division in phase,
            // and speed in 0..2.
            duration = Math.max(1, duration);
            period = Math.max(2, period);
            speed = Math.max(0, Math.min(2, speed));
        }
    }

    /** The stage at tick {@code t}: always the configured speed. */
    public static int stage(double t, Params p) {
        return p.speed();
    }

    /** Bounce phase: periods elapsed at tick {@code t}, 0 before the start. */
    public static double phase(double t, Params p) {
        return t <= 0 ? 0.0 : t / p.period();
    }

    /**
     * The free-running triangle-wave cursor, 0..MAX, at tick {@code t}; {@code seed}
     * shifts the phase so sliders don't run in lockstep.
     */
    public static double cursor(double t, double seed, Params p) {
        double x = phase(t, p) + seed;
        x -= Math.floor(x);
        // Example, period 40, seed 0: t 10 gives x 0.25 and cursor 500; t 20 gives x 0.5 and
        // cursor 1000.
        double tri = x < 0.5 ? 2 * x : 2 - 2 * x;
        return tri * MAX;
    }

    /** Value without a press: free-running cursor at window end × penalty. */
    public static double noPressValue(double seed, Params p, double penalty) {
        return cursor(p.duration(), seed, p) * penalty;
    }

    /**
     * Stat tiebreaker as ± cursor points: {@code relative - 1} clamped to [-1, 1], times
     * {@code cap}. Zero for a non-positive cap or a NaN ratio.
     */
    public static double statBonus(double relative, double cap) {
        if (cap <= 0 || Double.isNaN(relative)) {
            return 0;
        }
        // Example: relative 1.3 with cap 50 gives +15; any ratio of 2 or more gives the full +50.
        double d = Math.max(-1.0, Math.min(1.0, relative - 1.0));
        return d * cap;
    }

    /** Final score: press value plus stat bonus. */
    public static double score(double cursorValue, double relativePower, double bonusCap) {
        return cursorValue + statBonus(relativePower, bonusCap);
    }

    /**
     * Team-size cursor multiplier for the outnumbered side: grows with the head-count gap
     * per own member; 1 when not outnumbered or when {@code bonus} isn't above 1.
     */
    public static double outnumberedMultiplier(int own, int other, double bonus) {
        if (own > 0 && own < other && bonus > 1.0) {
            // Example: one against three with bonus 1.5 gives 1 + 2 × 0.5 / 1 = 2.
            return 1.0 + (other - own) * (bonus - 1.0) / own;
        }
        return 1.0;
    }

    /** Team score: sum of the cursor values × the team multiplier, plus the stat bonus. */
    public static double teamScore(double[] cursorValues, double multiplier,
                                   double relativePower, double bonusCap) {
        double sum = 0;
        for (double v : cursorValues) {
            sum += v;
        }
        return sum * multiplier + statBonus(relativePower, bonusCap);
    }

    public enum Outcome { A_WINS, B_WINS, TIE }

    /** Scores within {@code tieMargin} points are a tie. */
    public static Outcome compare(double scoreA, double scoreB, double tieMargin) {
        // Strict comparison: a gap equal to tieMargin is not a tie, and with margin 0 equal scores
        // go to B.
        if (Math.abs(scoreA - scoreB) < tieMargin) {
            return Outcome.TIE;
        }
        return scoreA > scoreB ? Outcome.A_WINS : Outcome.B_WINS;
    }

    /**
     * A mob's press tick: best of {@code 1 + round(skill × 8)} random samples between 20%
     * of the window and its end — skilled mobs bias toward high-cursor ticks but never
     * guarantee them.
     */
    public static int mobPressTick(Random rng, double seed, double skill, Params p) {
        // Skill is clamped to 0..1, so samples range from 1 to 9; skill 0.5 gives 5.
        int samples = 1 + (int) Math.round(Math.max(0.0, Math.min(1.0, skill)) * 8);
        // Duration 100 samples ticks 20..100; duration 1 gives lo 1 and hi 2, and the final min
        // pulls a pick of 2 back to 1.
        int lo = Math.max(1, (int) (p.duration() * 0.2)), hi = Math.max(lo + 1, p.duration());
        int best = lo; double bestVal = -1;
        for (int i = 0; i < samples; i++) {
            int t = lo + rng.nextInt(hi - lo + 1);
            double v = cursor(t, seed, p);
            if (v > bestVal) { bestVal = v; best = t; }
        }
        return Math.min(best, p.duration());
    }
}
