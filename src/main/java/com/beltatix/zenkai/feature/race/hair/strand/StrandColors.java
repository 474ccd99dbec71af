package com.beltatix.zenkai.feature.race.hair.strand;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves a {@link StrandSet} + live hair tone into per-cube tints. A cube is dyed only if its strand or segment
 * carries a colour; everything else stays in column 0 ("plain") and keeps the live hair tone.
 *
 * <ul>
 *   <li><b>Segment colour</b> — a segment's own rgb wins and is used flat.</li>
 *   <li><b>Strand colour / gradient to tip</b> — {@link Strand#rgb()} at the root easing to {@link Strand#tipRgb()}
 *       at the tip, quantised along the length by relative segment order.</li>
 * </ul>
 */
public final class StrandColors {
    /** "Take the live hair tone" sentinel for a recipe end. */
    public static final int HAIR = -1;

    /** Gradient steps per colour ramp. 0 = root end ... {@code PARAM_STEPS} = tip end. */
    private static final int PARAM_STEPS = 8;

    /** Maximum number of interned recipes; overflow falls back to column 0 (plain). */
    public static final int MAX_COLUMNS = 64;

    /**
     * One colour "recipe" a cube is dyed with: a mix from {@code from} to {@code to} (0xRRGGBB, or {@link #HAIR} for
     * the live hair tone) at {@code step}/{@link #PARAM_STEPS}. {@code from == to} at step 0 is a flat colour;
     * HAIR ↔ HAIR at step 0 is {@link #PLAIN}.
     */
    public record Recipe(int from, int to, int step) {
        /** No colours on this cube — it keeps the live hair tone. */
        static final Recipe PLAIN = new Recipe(HAIR, HAIR, 0);

        /** The recipe's colour (0xRRGGBB) for a live hair tone. */
        public int resolve(int hairRgb) {
            int a = from == HAIR ? hairRgb : from;
            int b = to == HAIR ? hairRgb : to;
            // HAIR ends are replaced by the live tone before comparing, so only a real 0xRRGGBB
            // value is masked.
            return step == 0 || a == b ? a & 0xFFFFFF : HairRampColors.mix(a, b, step / (float) PARAM_STEPS);
        }
    }

    /**
     * A set's resolved colour set: the interned {@link Recipe} pool plus a per-cube column index. Column 0 is
     * reserved for "plain"; {@link #columns} is indexed per strand then per segment.
     */
    public record Palette(List<Recipe> recipes, List<int[]> columns) {
        /** True when only the plain recipe exists, i.e. no cube is coloured. */
        public boolean plain() {
            // PLAIN always sits at index 0, so a size of 1 means nothing else was interned.
            return recipes.size() <= 1;
        }

        /** The column for a cube, or 0 (plain) when the strand/segment is out of range. */
        public int column(int strand, int segment) {
            // Columns past the end of either list read as plain.
            if (strand >= columns.size()) return 0;
            int[] c = columns.get(strand);
            return segment < c.length ? c[segment] : 0;
        }

        /** The per-column colour (0xRRGGBB per entry) for a live hair tone, mixed from the hair tone toward each
         *  recipe's own colour by {@code weight} (full colour at weight >= 1). Index = column. */
        public int[] resolve(int hairRgb, float weight) {
            int[] out = new int[recipes.size()];
            for (int i = 0; i < out.length; i++) {
                int own = recipes.get(i).resolve(hairRgb);
                // Below weight 1 every column, plain included, is mixed from the hair tone toward
                // its own colour.
                out[i] = weight >= 1f ? own : HairRampColors.mix(hairRgb, own, weight);
            }
            return out;
        }
    }

    private StrandColors() {}

    /** Resolve a set's colour palette. Distinct recipes intern to one column each (bounded by {@link #MAX_COLUMNS};
     *  overflow → column 0 plain). */
    public static Palette of(StrandSet set) {
        // PLAIN is pre-interned at column 0 so uncoloured segments read column 0.
        Map<Recipe, Integer> index = new java.util.LinkedHashMap<>();
        // This fixed slot is why uncoloured cubes can always use column 0.
        index.put(Recipe.PLAIN, 0);
        List<int[]> columns = new ArrayList<>(set.strands().size());
        for (Strand s : set.strands()) {
            int n = s.segments().size();
            int[] col = new int[n];
            for (int k = 0; k < n; k++) {
                Recipe r = recipe(s, k, n);
                Integer c = index.get(r);
                if (c == null) {
                    // The pool holds at most MAX_COLUMNS entries including PLAIN. Once it is full,
                    // any new recipe renders plain and is not stored.
                    c = index.size() < MAX_COLUMNS ? index.size() : 0;
                    // Only a freshly assigned column is recorded; overflowed recipes stay out of
                    // the map.
                    if (c != 0) index.put(r, c);
                }
                col[k] = c;
            }
            columns.add(col);
        }
        // LinkedHashMap keeps insertion order, so a recipe's list index equals its column number.
        return new Palette(List.copyOf(index.keySet()), columns);
    }

    /** The recipe for segment {@code k} of {@code n}: the segment's own colour if set, otherwise the strand's root
     *  colour easing to its tip colour, snapped to flat at either end. A cube with no colour is {@link Recipe#PLAIN}. */
    static Recipe recipe(Strand s, int k, int n) {
        int own = s.segments().get(k).rgb();
        // A negative rgb means unset; any value >= 0 is a colour.
        if (own >= 0) return new Recipe(own, own, 0);
        int base = s.rgb() >= 0 ? s.rgb() : HAIR;
        int tip = s.tipRgb() >= 0 ? s.tipRgb() : base;
        if (tip == base) return base == HAIR ? Recipe.PLAIN : new Recipe(base, base, 0);
        // Relative position quantised to 0..8. For n=5, k=2: 2/4·8 = 4. A single segment takes
        // step 0, the root colour.
        int step = n > 1 ? Math.round((float) k / (n - 1) * PARAM_STEPS) : 0;
        // Both ends snap to flat recipes, so they intern with plain strand colours instead of
        // adding ramp columns.
        if (step == 0) return base == HAIR ? Recipe.PLAIN : new Recipe(base, base, 0);
        if (step == PARAM_STEPS) return tip == HAIR ? Recipe.PLAIN : new Recipe(tip, tip, 0);
        return new Recipe(base, tip, step);
    }

    /** True iff any strand across any form has colours. */
    public static boolean hasColors(StrandSet.Variants v) {
        // Forms that are null, base included, are skipped.
        for (StrandSet s : new StrandSet[]{v.base(), v.ssj(), v.ssj2(), v.ssj3(), v.ssj4()}) {
            if (s == null) continue;
            for (Strand st : s.strands()) if (st.hasColors()) return true;
        }
        return false;
    }

}
