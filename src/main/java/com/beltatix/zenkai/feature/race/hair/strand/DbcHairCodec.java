package com.beltatix.zenkai.feature.race.hair.strand;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/**
 * Decodes a Dragon Block C hair code into the same {@link StrandSet} every other format produces.
 *
 * <p>The code as given is treated as the base state. When any strand's {@code t} field is above 18, SSJ1 and SSJ2
 * variants are derived by re-running the SSJ deformation over the decoded strands.
 *
 * @see DmzHairCodec
 */
public final class DbcHairCodec {

    /** A G2 code: 56 strands of 14 digits each, plus two trailing digits. */
    public static final int G2_LENGTH = 786;

    /** A G1 code: 56 strands of 7 digits each. */
    public static final int G1_LENGTH = 392;

    /** Strands are encoded strictly in this fixed order; position, not data, identifies the strand. */
    private static final int STRANDS = 56;

    // Per-strand placement tables.
    private static final int[] RIGHT_Z = {3, 2, 1, 0, 3, 2, 1, 3, 2, 3};          // strands 4..13
    /**
     * This is indexed by face - 4, for the right strands.
     */
    private static final int[] RIGHT_Y = {0, 0, 0, 0, 1, 1, 1, 2, 2, 3};
    private static final int[] LEFT_Z  = {0, 1, 2, 3, 1, 2, 3, 2, 3, 3};          // strands 14..23
    private static final int[] LEFT_Y  = {0, 0, 0, 0, 1, 1, 1, 2, 2, 3};
    /**
     * These are 16-entry 4x4 grids indexed by face - 24 for back strands (24..39) and face - 40
     * for top strands (40..55). GRID_A is the column and GRID_B the row.
     */
    private static final int[] GRID_A  = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3}; // back and top strands
    private static final int[] GRID_B  = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3};

    /** Deformation progress used for the SSJ variants. */
    private static final int FULL_PROGRESS = 200;

    /** Radians to degrees. */
    private static final float RAD_TO_DEG = 57.29578f;

    private DbcHairCodec() {}

    /** Whether the code is all digits at a G1 or G2 length. */
    public static boolean looksLike(String code) {
        String c = DmzHairCodec.stripWhitespace(code);
        if (c.length() != G2_LENGTH && c.length() != G1_LENGTH) return false;
        for (int i = 0; i < c.length(); i++) if (!Character.isDigit(c.charAt(i))) return false;
        return true;
    }

// ---- decoding ---------------------------------------------------------------------------------------------

    /** One strand as read from the code, before any state is applied. */
    record Raw(int face, int l, float x, float y, float z, float b, float p, int t) {}

    /** Decodes only the base state. */
    public static StrandSet decode(String raw, Consumer<Component> warn) throws HairCodeException {
        return decodeVariants(raw, warn).base();
    }

    public static StrandSet.Variants decodeVariants(String raw, Consumer<Component> warn) throws HairCodeException {
        String code = DmzHairCodec.stripWhitespace(raw);
        // Digits are checked before length, so a non-digit code reports dbc_digits even when its
        // length is also wrong.
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c < '0' || c > '9') throw new HairCodeException("dbc_digits");
        }
        // A G2 strand is seven two-digit fields: l, x, y, z, b, p and t at offsets 0 to 12. That
        // gives 56 * 14 = 784 digits plus two trailing digits that the loop never reads.
        if (code.length() == G1_LENGTH) code = g1ToG2(code);
        else if (code.length() != G2_LENGTH) throw new HairCodeException("dbc_length", G2_LENGTH, G1_LENGTH, code.length());

        List<Raw> raws = new ArrayList<>();
        boolean usesSsjReaction = false;
        for (int face = 0; face < STRANDS; face++) {
            int at = face * 14;
            int l = two(code, at);
            // Skipped slots keep their face index, because position decides placement.
            if (l == 0) continue;                                   // empty slot: no element
            // After clamping, a raw t of 0..18 becomes 18. Only a raw t of 19 or more sets the
            // flag.
            int t = clampField(two(code, at + 12));
            usesSsjReaction |= t > 18;
            raws.add(new Raw(face, l, rot(two(code, at + 2)), rot(two(code, at + 4)),
                    rot(two(code, at + 6)), rot(two(code, at + 8)), rot(two(code, at + 10)), t));
        }

        StrandSet base = build(raws, 0, 0);
        if (!usesSsjReaction) return StrandSet.Variants.single(base);

        warn.accept(Component.translatable("zenkai.hair_code.warn.dbc_ssj"));
        // ssj1 applies only the first deformation, ssj2 applies both, each at full progress.
        return new StrandSet.Variants(base,
                build(raws, FULL_PROGRESS, 0), build(raws, FULL_PROGRESS, FULL_PROGRESS), null, null);
    }

    // ---- G1, promoted to G2 ---------------------------------------------------------------------------------------

    /** Promotes a G1 code to G2: each strand's one-digit length is widened and fixed b, p and t fields are appended. */
    static String g1ToG2(String g1) {
        StringBuilder sb = new StringBuilder(G2_LENGTH);
        for (int i = 0; i < STRANDS; i++) {
            int at = i * 7;
            // G1 stores one length digit d, mapped to 11d - 10 and floored at 0. So 0 gives 0 (an
            // empty slot), 1 gives 1 and 9 gives 89.
            int l = Math.max(0, (g1.charAt(at) - '0') * 11 - 10);
            // With b = p = 50, both rotate to 0. With t = 0, t clamps to 18. So a promoted G1 code
            // never yields SSJ variants.
            sb.append(pad(l)).append(pad(two(g1, at + 1))).append(pad(two(g1, at + 3)))
              .append(pad(two(g1, at + 5))).append("505000");        // b=50, p=50, t=0
        }
        return sb.append("20").toString();                           // two trailing digits complete the G2 length
    }

    // ---- deformation ------------------------------------------------------------------------------------------

    /** Builds one [[StrandSet]] at the given progress. A progress of {@code 0} is the base state. */
    private static StrandSet build(List<Raw> raws, int stateChange, int state2Change) {
        List<Strand> out = new ArrayList<>(raws.size());
        for (Raw r : raws) {
            float[] v = deform(r, stateChange, state2Change);
            // p passes through undeformed, and the deformed length is truncated to int.
            out.add(strand(r.face(), (int) v[0], v[1], v[2], v[3], v[4], r.p()));
        }
        return new StrandSet(null, out);
    }

    /**
     * Applies the SSJ deformation to one strand and returns {@code {l, x, y, z, b}}; {@code p} and {@code t} are
     * left as they are.
     */
    static float[] deform(Raw r, int change, int change2) {
        float x = r.x(), y = r.y(), z = r.z(), b = r.b();
        int l = r.l();
        int face = r.face();
        // The int cast drops the fraction before scaling. For example, t = 82 gives (int) 103.68 =
        // 103, which is 1.03.
        float intensity = (int) ((r.t() - 18) * 1.62f) * 0.01f;       // 0 .. 1.03 over the clamped t range
        // The face groups are front 0..3, right 4..13, left 14..23, back 24..39 and top 40..55.
        boolean front = face < 4, back = face >= 24 && face < 40, top = face >= 40;

        if (change > 0) {
            // Back strands push x away from zero, scaled by length. For example, change 200,
            // intensity 1.03 and l 50 move x by 1.03.
            if (inOpen(y) && inOpen(z) && back) {
                x += change * intensity * (x < 0 ? -0.01f : 0.01f) * l * 0.01f;
                x = clamp(x, 3f);
            }
            // A z of exactly 0 counts as positive and moves to +z.
            if (inOpen(y) && inOpen(x) && !back) {
                z += change * intensity * (z < 0 ? -0.01f : 0.01f);
                z = clamp(z, 3.2f);
                if (!front || x < 0) {                                // front face with x >= 0 skips the x move
                    x += change * intensity * 0.01f;
                    x = clamp(x, 0.4f);
                }
                // GRID_B is read only for top faces, because face - 40 is negative for every other
                // face.
                int row = top ? GRID_B[face - 40] : -1;               // top face only
                boolean frontRow = top && (row == 0 || row == 2);     // rows 0 and 2 of the top face
                // Since 40 is a multiple of 4, face % 4 equals the top-grid column, so this picks
                // columns 0 and 3.
                boolean corner = face % 4 == 0 || face % 4 == 3;      // and only their two outside strands
                float limit = frontRow && corner ? 0f : 0.2f;
                // The bend moves toward the opposite sign of z but stays within ±limit. A limit of
                // 0 holds those corner strands at a bend of 0 on that side.
                if (z > 0)      { b += change * intensity * -0.02f; b = Math.max(b, -limit); }
                else if (z < 0) { b += change * intensity *  0.02f; b = Math.min(b,  limit); }
            } else if (inOpen(y)) {
                x += change * intensity * (x < 0 ? -0.01f : 0.01f);
                x = clamp(x, 2.8f);
                // A bend above 1.5 caps x at 1.5 and eases the bend down, kept within ±2.8.
                if (b > 1.5f) { x = clamp(x, 1.5f); b += change * intensity * (b < 0 ? 0.03f : -0.03f); b = clamp(b, 2.8f); }
            } else if (inOpen(x)) {
                z += change * intensity * (z < 0 ? -0.01f : 0.01f);
                z = clamp(z, 2.8f);
                // In the first two cases the bend can shrink but never passes its own mirror -b.
                // In the third it never drops below 0.5.
                if (b > 0 && z > 0 && y < 1.6f)      { z = clamp(z, 2.2f); b = Math.max(-b, Math.min(b, b + change * intensity * -0.02f)); }
                else if (b > 0 && z < 0 && y > 0)    { z = clamp(z, 2.2f); b = Math.max(-b, Math.min(b, b + change * intensity * -0.02f)); }
                else if (y < -1.3f && b > 0)         { z = clamp(z, 2.2f); b = Math.max(0.5f, b + change * intensity * -0.02f); }
            }
        }

        if (change2 > 0) {
            if (inOpen(y) && inOpen(x) && front) {
                // Any intensity above 0.02 is replaced by a flat 0.6 for the second deformation.
                float intensity2 = intensity > 0.02f ? 0.6f : intensity;
                x += change2 * intensity2 * 0.01f;
                x = clamp(x, 0.2f);
                z += change2 * intensity2 * (z < 0 ? -0.02f : 0.02f);
                z = clamp(z, 2.8f);
            }
            l = (int) (l + change2 * 0.1f);                           // lengthens by up to 20 at full progress
            // At full progress the bend drifts 0.1 toward zero. Crossing zero snaps it to ±0.2,
            // and the next line still applies, so -0.05 ends at 0.1. A bend of exactly 0 stays 0.
            if (b < 0) { b += change2 * 0.0005f; b = (b >= 0) ? 0.2f : b; }
            if (b > 0) { b -= change2 * 0.0005f; b = (b <= 0) ? -0.2f : b; }
        }

        return new float[]{l, x, y, z, b};
    }

    /**
     * Both bounds are exclusive, so ±1 counts as outside.
     */
    private static boolean inOpen(float v) { return v > -1f && v < 1f; }
    /**
     * This is a symmetric clamp to [-limit, limit].
     */
    private static float clamp(float v, float limit) { return v > limit ? limit : Math.max(v, -limit); }

    // ---- geometry ---------------------------------------------------------------------------------------------

    /**
     * Builds one strand at its fixed slot position, with up to four segments whose lengths follow {@code l} and
     * whose bends follow {@code b} and {@code p}.
     */
    private static Strand strand(int face, int l,
                                 float x, float y, float z, float b, float p) {
        boolean front = face < 4, right = face >= 4 && face < 14, left = face >= 14 && face < 24;
        boolean back = face >= 24 && face < 40, top = face >= 40;

        // Slot origin by face group (front, right, left, back, top).
        float px = -2.999f + (front ? face * 2 : left ? 7 : back ? GRID_A[face - 24] * 2 : top ? GRID_A[face - 40] * 2 : -1);
        // The top rows sit at +0.9 rather than +1, slightly offset from the side rows.
        float pz = -3.999f + (right ? RIGHT_Z[face - 4] * 2 + 1 : left ? LEFT_Z[face - 14] * 2 + 1 : back ? 8 : top ? GRID_B[face - 40] * 2 + 0.9f : 0);
        float py = -7.0f  + (right ? RIGHT_Y[face - 4] * 2    : left ? LEFT_Y[face - 14] * 2    : back ? GRID_B[face - 24] * 2 : -0.5f);

        // p tapers the first and last bends.
        float bend1 = b * 0.3f * (p > 0.5f ? 1f - p * 0.3f : p < -0.5f ? 1f - p * 0.1f : 1f);
        // With p = 1, the first bend scales by 0.7 and the last by 1.1. With p = -1 it is the
        // reverse.
        float bend2 = b * 0.3f;
        float bend3 = b * 0.3f * (p > 0.5f ? 1f + p * 0.1f : p < -0.5f ? 1f + p * 0.3f : 1f);
        boolean bendsInX = !top && !right && !left;                  // front and back bend in x; top and sides in z
        float sign = left ? 1f : -1f;

        // Length fills three 33-unit segments. For example, l = 50 gives t1 = 1, t2 ≈ 0.52 and t3
        // = 0. After the second deformation l can exceed 99, and then t3 goes above 1.
        float t1 = l < 33 ? l / 33f : 1f;
        float t2 = (l > 33 && l < 66) ? (l - 33) / 33f : (l < 33 ? 0f : 1f);
        float t3 = l > 66 ? (l - 66) / 33f : (l < 66 ? 0f : 1f);

        // The root segment always exists. Building stops at the first segment whose length range
        // is not reached.
        boolean[] live = {true, l > 0, l > 33, l > 66};
        float[] len = {1f, t1, t2, t3};
        float[] scale = {1.1f, 1f, 0.9f, 0.8f};
        float[] seg = {0f, 1.5f, 2.5f, 2.5f};
        float[] bend = {0f, bend1, bend2, bend3};

        List<Strand.Segment> segs = new ArrayList<>(4);
        float carry = 0f;                                          // a zero-length segment passes its offset on
        for (int i = 0; i < 4; i++) {
            if (!live[i]) break;
            float x2 = i == 0 ? 0f : bendsInX ? bend[i] : 0f;
            float z2 = i == 0 ? 0f : bendsInX ? 0f : sign * bend[i];
            boolean hasRotation = i == 0 ? (x != 0 || y != 0 || z != 0) : (z2 != 0 || x2 != 0);
            // At full length the root box spans -2..1 and the later boxes -3..0, each scaled by
            // len.
            float b1 = i == 0 ? -1f : 0f, e1 = b1 + 3f, sc = 2f * scale[i];
            float dist = (i == 0 ? 0f : seg[i]) + carry;

            if (len[i] > 0) {
                segs.add(new Strand.Segment(-dist, -x2 * RAD_TO_DEG, 0f, z2 * RAD_TO_DEG,
                        sc, sc, -e1 * len[i], -b1 * len[i]));
                carry = 0f;
                // A rotated, shortened segment shifts the next one's pivot.
                if (hasRotation) carry = (len[i] - 1f) * 0.15f * 16f;
            } else {
                carry = dist;
            }
        }
        return new Strand(-px, -py, pz, -x * RAD_TO_DEG, -y * RAD_TO_DEG, z * RAD_TO_DEG, Strand.RotationOrder.ZYX, 1f, 1f, 1f, segs, -1);
    }

    private static int two(String s, int at) {
        // Reading past the end, or a non-digit below, yields 0. decodeVariants has already checked
        // both.
        if (at + 1 >= s.length()) return 0;
        char a = s.charAt(at), b = s.charAt(at + 1);
        if (a < '0' || a > '9' || b < '0' || b > '9') return 0;
        return (a - '0') * 10 + (b - '0');
    }

    /** Clamps a two-digit field to {@code 18..82}. */
    private static int clampField(int v) { return v > 82 ? 82 : Math.max(v, 18); }

    /** Maps a field to a rotation: the clamped range 18..82 becomes -3.2..3.2. */
    private static float rot(int v) { return (clampField(v) - 50) * 0.1f; }

    /**
     * Every caller passes 0..99, so this always yields exactly two digits.
     */
    private static String pad(int v) { return (v < 10 ? "0" : "") + Integer.toString(Math.min(v, 99)); }
}
