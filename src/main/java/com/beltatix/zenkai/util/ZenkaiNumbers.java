package com.beltatix.zenkai.util;

import java.util.Locale;

/**
 * Shared number formatting.
 *
 * <p>Two regimes live here, on purpose:
 * <ul>
 *   <li><b>Exact</b> ({@link #exact(double)}, {@link #fmt2}, {@link #fmt4}): a value spelled out in full.</li>
 *   <li><b>Compacted</b> ({@link #format(long)}, {@link #screen(long)}): short form with suffixes beyond 3 digits:
 *       {@code 999 → 999}, {@code 998_218_818 → 998M}, {@code 884_099_919_474_888 → 884T}.</li>
 * </ul>
 *
 * <p>The suffixes run {@code K M B T Qa Qi}.
 */
public final class ZenkaiNumbers {
    private ZenkaiNumbers() {}

    private static final String[] UNITS = {"K", "M", "B", "T", "Qa", "Qi"};

    /**
     * Values at/above this are shown compacted on screen ({@link #screen}).
     */
    public static final long COMPACT_FROM = 20_000L;

    /** {@code 999 → "999"}, {@code 999_999_999 → "1B"},
     *  {@code 884_099_919_474_888 → "884T"}. */
    public static String format(long v) {
        // Negatives reuse the positive path with a leading minus, so -1_500 formats as "-1.5K".
        if (v < 0) return "-" + format(-v);
        if (v < 1_000L) return Long.toString(v);
        double d = v;
        int u = -1;
        // Divides by 1000 per step, stopping at the last suffix. 998_218_818 leaves d = 998.2 and
        // u = 1, which prints "998M".
        while (d >= 1_000D && u < UNITS.length - 1) { d /= 1_000D; u++; }
        // 999_999_999 leaves d = 999.999 on "M", so it moves up one unit to 1.0 and prints "1B".
        // This does not happen at the last suffix.
        if (d >= 999.5 && u < UNITS.length - 1) { d /= 1_000D; u++; } // rounding would print 1000.0
        String s = d >= 100 ? String.format(Locale.ROOT, "%.0f", d)   // 998M, 102T
                            : String.format(Locale.ROOT, "%.1f", d);  // 1.2M, 99.9T
        if (s.endsWith(".0")) s = s.substring(0, s.length() - 2);     // 9.0B → 9B
        return s + UNITS[u];
    }

    /** Rounded-value compaction for fractional display values. Sub-1000 keeps
     *  one decimal so small rates stay legible; from 1000 up it lines up with {@link #format(long)}. */
    public static String format(double v) {
        // Only values under 1000 keep a decimal here, so 12.34 prints "12.3". Larger values are
        // rounded to a long and compacted.
        if (Math.abs(v) < 1_000D) return String.format(Locale.ROOT, "%.1f", v);
        return format(Math.round(v));
    }

    /** An EXACT number with comma thousands separators (e.g. {@code 12,345,678.12}) — never compacted. */
    public static String exact(double v) {
        return String.format(Locale.ROOT, "%,.2f", v);
    }

    /** An EXACT integer with comma thousands separators — no decimals, never compacted. */
    public static String exact(long v) {
        return String.format(Locale.ROOT, "%,d", v);
    }

    /**
     * Exact integer below {@link #COMPACT_FROM}, compacted from it up
     * ({@code 19,999} shown as is → {@code 20,000 → "20K"}).
     */
    public static String screen(long v) {
        // The threshold applies to both signs, so -19_999 stays exact and -20_000 prints "-20K".
        return Math.abs(v) < COMPACT_FROM ? Long.toString(v) : format(v);
    }

    /**
     * Fractional / float sibling of {@link #screen(long)}. Exact below
     * {@link #COMPACT_FROM} ({@code "42.7"}, {@code "500"}), compacted from it
     * ({@code 20_000.0 → "20K"}, {@code 12_345_678 → "12.3M"}).
     */
    public static String screen(double v) {
        if (Math.abs(v) >= COMPACT_FROM) return format(Math.round(v));
        // Whole values print without a decimal ("500"). Others keep one ("42.74" prints "42.7").
        return String.format(Locale.ROOT, v == Math.floor(v) ? "%.0f" : "%.1f", v); // "500", "42.7"
    }

    /** True when {@link #screen(double)} compacted (≥ {@link #COMPACT_FROM}) — i.e. the value is no
     *  longer exact, so a UI that needs exactness can show {@link #exact} instead. */
    public static boolean isCompacted(double v) {
        // This must use the same test as screen(double), or the UI would offer an exact value for
        // a number that was never compacted.
        return Math.abs(v) >= COMPACT_FROM;
    }

    /** The 2-decimal readout. Locale.ROOT — invariant digits on any client. */
    public static String fmt2(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** 4-decimal readout for ratios/multipliers. */
    public static String fmt4(double v) {
        return String.format(Locale.ROOT, "%.4f", v);
    }
}
