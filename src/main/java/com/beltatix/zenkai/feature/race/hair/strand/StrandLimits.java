package com.beltatix.zenkai.feature.race.hair.strand;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/**
 * The shared render budgets for strand sets, keeping geometry bounded and finite.
 */
public final class StrandLimits {

    /** Max strands in one set. */
    public static final int MAX_STRANDS = 80;
    /** Max TOTAL segment cubes in one set (across all strands). */
    public static final int MAX_CUBES = 256;
    /** Max segments in one strand (clamped further so the set total stays under {@link #MAX_CUBES}). */
    public static final int MAX_SEGMENTS = 32;
    /** Max absolute value (in pixels) for any length/translation component. */
    public static final float MAX_EXTENT = 64.0F;

    private StrandLimits() {}

    /**
     * Clamp a set to the budgets and to sane finite values, so an untrusted set can never produce an unbounded cube
     * count or non-finite geometry. Over-budget strands are dropped and over-long strands cut; a warning describing
     * any cut is passed to {@code warn}.
     */
    public static StrandSet clamp(StrandSet in, Consumer<Component> warn) {
        List<Strand> out = new ArrayList<>();
        int cubes = 0, droppedStrands = 0, cutSegments = 0;
        for (Strand s : in.strands()) {
            // Empty strands count toward neither budget.
            if (s.segments().isEmpty()) continue; // empty strands render nothing
            // Budgets fill in list order: once either limit is reached, every later strand is
            // dropped.
            if (out.size() >= MAX_STRANDS || cubes >= MAX_CUBES) { droppedStrands++; continue; }
            // The cut leaves room for the set total. With 240 cubes already used and a 32-segment
            // strand, keep = 16 and 16 are cut.
            int keep = Math.min(s.segments().size(), Math.min(MAX_SEGMENTS, MAX_CUBES - cubes));
            cutSegments += s.segments().size() - keep;
            // An uncut strand is reused as is; a cut one takes a prefix subList of its segments.
            Strand t = keep == s.segments().size() ? s
                : new Strand(s.ax(), s.ay(), s.az(), s.rx(), s.ry(), s.rz(), s.order(), s.sx(), s.sy(), s.sz(),
                    s.segments().subList(0, keep), s.rgb(), s.key(), s.tipRgb());
            // Values are sanitised after cutting, so only kept segments are touched.
            out.add(sane(t));
            cubes += keep;
        }
        // Each kind of warning is sent at most once per call, and only when something was dropped
        // or cut.
        if (droppedStrands > 0)
            warn.accept(Component.translatable(
                "zenkai.hair_code.warn.dropped_strands", droppedStrands, MAX_STRANDS, MAX_CUBES));
        if (cutSegments > 0)
            warn.accept(Component.translatable(
                "zenkai.hair_code.warn.cut_cubes", cutSegments, MAX_SEGMENTS, MAX_CUBES));
        return new StrandSet(in.name(), out);
    }

    private static Strand sane(Strand s) {
        List<Strand.Segment> segs = new ArrayList<>(s.segments().size());
        for (Strand.Segment g : s.segments()) {
            // Width and depth become non-negative; the y0/y1 span keeps its sign, so y1 <= y0
            // still marks a degenerate segment.
            segs.add(new Strand.Segment(
                len(g.tx()), len(g.dy()), len(g.tz()),
                ang(g.cx()), ang(g.cy()), ang(g.cz()),
                Math.abs(len(g.w())), Math.abs(len(g.d())), len(g.y0()), len(g.y1()),
                g.rgb()));
        }
        return new Strand(
            len(s.ax()), len(s.ay()), len(s.az()),
            ang(s.rx()), ang(s.ry()), ang(s.rz()), s.order(),
            scale(s.sx()), scale(s.sy()), scale(s.sz()),
            segs, s.rgb(), s.key(), s.tipRgb());
    }

    /**
     * NaN and ±Infinity become 0; finite values are clamped to ±64.
     */
    private static float len(float v) { return Float.isFinite(v) ? Math.max(-MAX_EXTENT, Math.min(MAX_EXTENT, v)) : 0; }
    /**
     * Java % keeps the sign, so -370 → -10; angles fall in (-360, 360).
     */
    private static float ang(float v) { return Float.isFinite(v) ? v % 360 : 0; }

    /** A strand scale: positive only (a flipped/zero scale would mangle or kill the part). Non-finite → 1;
     *  magnitude clamped so a giant scale can't build an enormous mesh. */
    private static float scale(float v) {
        // Examples: -2 → 2, 0 → 0.01, 20 → 8, NaN → 1.
        return Float.isFinite(v) ? Math.max(0.01f, Math.min(8f, Math.abs(v))) : 1f;
    }
}
