package com.beltatix.zenkai.feature.race.hair.strand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Morph/hybrid blending: mix two {@link StrandSet}s at parameter t in [0,1] (t=0 → a, t=1 → b) by joining strands on
 * their stable {@link Strand#key() key} — never by strand index. A strand present in only one input blends
 * toward/from a collapsed point so it melts into the set instead of popping.
 */
public final class StrandBlend {
    private StrandBlend() {}

    /**
     * Returns a or b itself (not a copy) at or beyond either end; only t strictly inside (0,1)
     * builds a new set.
     */
    public static StrandSet blend(StrandSet a, StrandSet b, float t) {
        if (t <= 0.0F) return a;
        if (t >= 1.0F) return b;
        // Strands are matched across the two sets by key, so reordering strands in either set does
        // not change the pairing.
        Map<Object, Strand> fromA = index(a.strands());
        Map<Object, Strand> fromB = index(b.strands());

        List<Strand> out = new ArrayList<>(fromA.size() + fromB.size());
        for (Map.Entry<Object, Strand> e : fromA.entrySet()) {
            Strand sb = fromB.get(e.getKey());
            Strand sa = e.getValue();
            // A strand only in a still starts whole at t=0 and shrinks toward its collapsed point,
            // reaching it at t=1.
            out.add(sb != null ? lerp(sa, sb, t) : lerp(sa, collapsed(sa), t));
        }
        for (Map.Entry<Object, Strand> e : fromB.entrySet()) {
            if (!fromA.containsKey(e.getKey())) {
                // Appears from a point at t=0, fully present at t=1.
                out.add(lerp(collapsed(e.getValue()), e.getValue(), t));
            }
        }
        // Like the other discrete fields, the name snaps from a to b at t=0.5.
        return new StrandSet(t < 0.5F ? a.name() : b.name(), out);
    }

    /** Stable per-strand identity: the {@code key} when present, else an ordinal slot (unkeyed strands). */
    private static Map<Object, Strand> index(List<Strand> strands) {
        Map<Object, Strand> m = new LinkedHashMap<>();
        Map<Boolean, Integer> unkeyed = new HashMap<>();
        for (Strand s : strands) {
            // Unkeyed strands get "u1", "u2", … in list order, so the n-th unkeyed strand of a
            // pairs with the n-th of b. String slots never collide with Integer keys.
            Object k = s.key() >= 0 ? (Object) s.key()
                    : "u" + unkeyed.merge(true, 1, Integer::sum);
            // A repeated key keeps its first strand; later strands with the same key are left out
            // of the blend.
            m.putIfAbsent(k, s);
        }
        return m;
    }

    /** The strand collapsed to a single point: every segment's translation and size zeroed, rotation and colour kept. */
    private static Strand collapsed(Strand s) {
        List<Strand.Segment> segs = new ArrayList<>(s.segments().size());
        for (Strand.Segment g : s.segments()) {
            // Offsets, width, depth and the y0/y1 span are zeroed, so the segment has no size and
            // renders no cube.
            segs.add(new Strand.Segment(0, 0, 0, g.cx(), g.cy(), g.cz(),
                0, 0, 0, 0, g.rgb()));
        }
        // Anchor, rotation and scale are kept, so the strand collapses to its own root rather than
        // to the origin.
        return new Strand(s.ax(), s.ay(), s.az(), s.rx(), s.ry(), s.rz(), s.order(), s.sx(), s.sy(), s.sz(),
            segs, s.rgb(), s.key(), s.tipRgb());
    }

    private static Strand lerp(Strand a, Strand b, float t) {
        // The shorter chain is padded so both sides have the same segment count for index-wise
        // lerp.
        int n = Math.max(a.segments().size(), b.segments().size());
        List<Strand.Segment> sa = padded(a.segments(), n);
        List<Strand.Segment> sb = padded(b.segments(), n);
        List<Strand.Segment> segs = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            Strand.Segment x = sa.get(i), y = sb.get(i);
            segs.add(new Strand.Segment(
                lerp(x.tx(), y.tx(), t), lerp(x.dy(), y.dy(), t), lerp(x.tz(), y.tz(), t),
                lerpAngle(x.cx(), y.cx(), t), lerpAngle(x.cy(), y.cy(), t), lerpAngle(x.cz(), y.cz(), t),
                lerp(x.w(), y.w(), t), lerp(x.d(), y.d(), t), lerp(x.y0(), y.y0(), t), lerp(x.y1(), y.y1(), t),
                t < 0.5F ? x.rgb() : y.rgb()));
        }
        return new Strand(
            lerp(a.ax(), b.ax(), t), lerp(a.ay(), b.ay(), t), lerp(a.az(), b.az(), t),
            lerpAngle(a.rx(), b.rx(), t), lerpAngle(a.ry(), b.ry(), t), lerpAngle(a.rz(), b.rz(), t),
            t < 0.5F ? a.order() : b.order(),
            lerp(a.sx(), b.sx(), t), lerp(a.sy(), b.sy(), t), lerp(a.sz(), b.sz(), t),
            segs, t < 0.5F ? a.rgb() : b.rgb(), a.key() >= 0 ? a.key() : b.key(),
            t < 0.5F ? a.tipRgb() : b.tipRgb());
    }

    /** Extend a strand to n segments by collapsing the tail — keeps cube-count parity for segment-wise lerp. */
    private static List<Strand.Segment> padded(List<Strand.Segment> segs, int n) {
        // Returns the input list itself when it is already long enough.
        if (segs.size() >= n) return segs;
        List<Strand.Segment> out = new ArrayList<>(segs);
        Strand.Segment last = segs.isEmpty() ? null : segs.get(segs.size() - 1);
        float tip = last == null ? 0 : last.y1();
        float w = last == null ? 0 : last.w(), d = last == null ? 0 : last.d();
        int rgb = last == null ? -1 : last.rgb();
        // The first pad sits at the old tip (dy = last y1), and every pad has y0 = y1 = 0, so pads
        // make no cube until lerped. With no segments at all, pads are zero-sized and uncoloured
        // (-1).
        out.add(new Strand.Segment(0, tip, 0, 0, 0, 0, w, d, 0, 0, rgb));
        while (out.size() < n) out.add(new Strand.Segment(0, 0, 0, 0, 0, 0, w, d, 0, 0, rgb));
        return out;
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /** Shortest-arc angular lerp (degrees), so e.g. 350°→10° takes the 20° path, not 340°. */
    private static float lerpAngle(float a, float b, float t) {
        // Signed shortest difference in [-180,180): a=350, b=10 → (-340 % 360 + 540) % 360 - 180 =
        // 20. The result is not wrapped, so t=1 gives 370.
        float d = (((b - a) % 360) + 540) % 360 - 180;
        return a + d * t;
    }
}
