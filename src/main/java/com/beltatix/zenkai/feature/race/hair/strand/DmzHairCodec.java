package com.beltatix.zenkai.feature.race.hair.strand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The {@code DMZ} share-code codec for {@link StrandSet} hair.
 *
 * <p><b>Wire format.</b> A share code is
 * {@code DMZ[F]<V>:<payload>} where an optional {@code F} means "full form set",
 * {@code <V>} is the alphabet version, and {@code <payload>} is the raw-DEFLATE
 * (headerless) NBT encoded in the version's alphabet:
 * <ul>
 *   <li>{@code V22} — base64url (no padding).</li>
 *   <li>{@code V4/V5} — 64-char alphabet.</li>
 *   <li>{@code V1} — 62-char alphabet.</li>
 * </ul>
 * Any other version is rejected.
 *
 * <p><b>NBT schema.</b> A hair tag carries {@code v}/{@code Version} and
 * {@code n}/{@code Name}, plus per-face lists under short keys
 * {@code F}/{@code B}/{@code L}/{@code R}/{@code T} (long names
 * {@code FRONT}/{@code BACK}/{@code LEFT}/{@code RIGHT}/{@code TOP}). Before
 * version 6 each list entry is a compound with: {@code i}/{@code Id} (slot id),
 * {@code l}/{@code Length}, {@code ls}/{@code LengthScale}, {@code cw}/{@code CubeW},
 * {@code ch}/{@code CubeH}, {@code cd}/{@code CubeD}, {@code cx}/{@code cy}/{@code cz}
 * (or {@code CurveX/Y/Z}), {@code rx}/{@code ry}/{@code rz}, {@code sx}/{@code sy}/{@code sz},
 * and {@code c}/{@code Color} (hex {@code #RRGGBB}). All numeric fields are clamped.
 *
 * <p><b>Size guard.</b> Inputs over {@link #MAX_CODE_LENGTH} and inflated bytes
 * over {@code MAX_INFLATED_BYTES} are rejected; the NBT read uses a bounded
 * {@link NbtAccounter} so a zip-bomb cannot allocate unbounded memory.
 */
public final class DmzHairCodec {
    private DmzHairCodec() {
    }

    public static final String BASE62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    public static final String BASE64URL = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    /** Hard cap on the input code length (chars). */
    public static final int MAX_CODE_LENGTH = 32768;
    /** Cap on inflated bytes (guards an inflate zip-bomb). */
    private static final int MAX_INFLATED_BYTES = 256 * 1024;
    /** NBT accounter quota (guards allocation from NBT). */
    private static final long MAX_NBT_BYTES = 2 * 1024 * 1024L;

    /** True iff {@code code} looks like a zenkai {@code DMZ} share code (cheap test). */
    public static boolean looksLike(@Nullable String code) {
        return code != null && code.startsWith("DMZ");
    }

    /**
     * Decode a share code into a {@link StrandSet.Variants} bundle. Handles a
     * single hair ({@code DMZ<V>:}), a full set ({@code DMZF<V>:}) whose NBT
     * carries the base and optional forms, and the joined full set
     * {@code DMZF<V>:a|b|c[|d]}. Malformed input throws a localized
     * {@link HairCodeException}; strands carrying their own colors are reported
     * via {@code warn}.
     *
     * @throws HairCodeException with a {@code zenkai.hair_code.error.<key>} message
     */
    public static StrandSet.Variants decode(String raw, Consumer<Component> warn) throws HairCodeException {
        String code = stripWhitespace(raw);
        // The cap is checked after whitespace is stripped, so spaces or line breaks in a pasted
        // code never count toward it.
        if (code.length() > MAX_CODE_LENGTH) throw new HairCodeException("too_long", code.length(), MAX_CODE_LENGTH);

        boolean dmzf = code.startsWith("DMZF");
        int colon = code.indexOf(':');
        if (!code.startsWith("DMZ") || colon < 0) throw new HairCodeException("not_dmz");
        // The version is everything between the prefix and the first colon. "DMZF:" yields an
        // empty version and is rejected as dmz_version.
        String ver = code.substring(dmzf ? 4 : 3, colon);
        String alphabet = switch (ver) {
            case "1" -> BASE62;
            case "4", "5" -> BASE64URL;
            // A null alphabet tells readNbt to use the JDK base64url decoder instead of the
            // big-integer base-N path.
            case "22" -> null; // base64
            default -> throw new HairCodeException("dmz_version", ver);
        };
        String body = code.substring(colon + 1);

        // Joined full set: each "|"-separated part is decoded on its own.
        if (dmzf && body.indexOf('|') >= 0) return decodeJoined(body, warn);

        CompoundTag root = readNbt(body, alphabet);
        if (!dmzf) {
            // Flat single hair; tolerate the short-key compound keyed "Base" too.
            CompoundTag single = root.contains("Base", Tag.TAG_COMPOUND) ? root.getCompound("Base") : root;
            return StrandSet.Variants.single(fromNbt(single, warn));
        }
        // Full set: B (base), S (SSJ), S2 (SSJ2), T (SSJ3), S4 (SSJ4).
        CompoundTag base = pick(root, "B", "Base");
        if (base == null) throw new HairCodeException("no_base");
        return new StrandSet.Variants(fromNbt(base, warn),
                optional(root, "S", "SSJ", warn),
                optional(root, "S2", "SSJ2", warn),
                optional(root, "T", "SSJ3", warn),
                optional(root, "S4", "SSJ4", warn));
    }

    private static StrandSet.Variants decodeJoined(String body, Consumer<Component> warn) throws HairCodeException {
        // Fewer than three parts is a truncated/malformed code — fail fast rather
        // than import a half bundle.
        String[] parts = body.split("\\|");
        // String.split drops trailing empty strings, so "a|b|" counts as two parts and is
        // rejected. An empty middle part fails as not_dmz.
        if (parts.length < 3) throw new HairCodeException("dmzf4_incomplete");
        StrandSet[] s = new StrandSet[4];
        // Only each part's base is kept, and any forms inside a part are dropped. Parts beyond the
        // fourth are ignored, and with three parts the fourth form stays null.
        for (int i = 0; i < Math.min(4, parts.length); i++) s[i] = decode(parts[i], warn).base();
        return new StrandSet.Variants(s[0], s[1], s[2], s[3]);
    }

    @Nullable
    private static StrandSet optional(CompoundTag root, String a, String b, Consumer<Component> warn) {
        CompoundTag t = pick(root, a, b);
        return t == null ? null : fromNbt(t, warn);
    }

    /** Returns the compound under the short or long key, or null. */
    @Nullable
    private static CompoundTag pick(CompoundTag root, String shortKey, String longKey) {
        // When both keys are present, the short key wins.
        if (root.contains(shortKey, Tag.TAG_COMPOUND)) return root.getCompound(shortKey);
        if (root.contains(longKey, Tag.TAG_COMPOUND)) return root.getCompound(longKey);
        return null;
    }

    /** Text-decode (base64url or base-N) then inflate then read a bounded NBT compound. */
    private static CompoundTag readNbt(String body, @Nullable String alphabet) throws HairCodeException {
        if (body.isEmpty()) throw new HairCodeException("empty");
        byte[] deflated;
        if (alphabet == null) {
            try {
                // The URL decoder rejects '+' and '/', and it also accepts trailing '=' padding.
                deflated = Base64.getUrlDecoder().decode(body);
            } catch (IllegalArgumentException e) {
                throw new HairCodeException("corrupt").withCause(e);
            }
        } else {
            deflated = fromBase(body, alphabet);
        }
        byte[] nbtBytes = inflate(deflated);
        try {
            // The accounter quota bounds what the NBT reader may allocate. Catching
            // RuntimeException also covers unchecked reader failures such as a quota overrun.
            return NbtIo.read(new DataInputStream(new ByteArrayInputStream(nbtBytes)), NbtAccounter.create(MAX_NBT_BYTES));
        } catch (IOException | RuntimeException e) {
            // Malformed NBT surfaces as the friendly corrupt key, not a raw crash.
            throw new HairCodeException("corrupt").withCause(e);
        }
    }

    // ========================== NBT -> StrandSet ================================

    /** The five strand faces, with the slot count + the face<->index->world map. */
    private enum Face {
        /**
         * FRONT is a single row of four slots. Every other face is a 4x4 grid of sixteen slots.
         */
        FRONT("F", 4, 1, 4),
        BACK("B", 16, 4, 4),
        LEFT("L", 16, 4, 4),
        RIGHT("R", 16, 4, 4),
        TOP("T", 16, 4, 4);

        final String key;
        final int slots, rows, cols;

        Face(String key, int slots, int rows, int cols) {
            this.key = key;
            this.slots = slots;
            this.rows = rows;
            this.cols = cols;
        }
    }

    private static final float[] GRID = {-3f, -1f, 1f, 3f};
    private static final float[] ROW_DROP = {0f, -1.5f, -3f, -4.5f};

    /** Slot -> world anchor. */
    static float[] anchor(Face f, int i) {
        // Example: BACK slot 6 gives row 1, col 2, so gx = 1 and drop = -1.5, and the anchor is
        // {1, 5.75, 4}.
        int row = i / f.cols, col = i % f.cols;
        float gx = GRID[col % 4], gz = GRID[row % 4], drop = ROW_DROP[row % 4];
        return switch (f) {
            case FRONT -> new float[]{gx, 7.25f, -4f};
            case BACK -> new float[]{gx, 7.25f + drop, 4f};
            case LEFT -> new float[]{-3.95f, 7.25f + drop, gx};
            // RIGHT negates gx so its grid runs opposite to LEFT's along z.
            case RIGHT -> new float[]{3.95f, 7.25f + drop, -gx};
            // TOP has no row drop. Its row picks the z coordinate instead.
            case TOP -> new float[]{gx, 7.85f, gz};
        };
    }

    // The scale taper for pre-version-6 strands: segment 0 is authored fully —
    // the strand root's CubeW/CubeH/CubeD are the root cube's size — then each
    // segment is scaled by TAPER^k (so 0.85, 0.7225, ...).
    private static final float TAPER = 0.85f;
    /** Cap on cubes per strand; a longer strand is truncated, not rejected. */
    private static final int MAX_CUBES_PER_STRAND = 50;
    /** First strand-payload version decoded by the segment-profile generator. */
    private static final int FIRST_V7_STRAND_VERSION = 6;
    /** First version whose per-segment scale multipliers compound multiplicatively. */
    private static final int RELATIVE_SCALE_VERSION = 7;
    private static final int V7_MAX_SEGMENTS = 32;
    private static final float BASE_OVERLAP_PX = 0.24f;

    static StrandSet fromNbt(CompoundTag h, Consumer<Component> warn) {
        // With no version key the tag counts as version 1, so list entries are seated by position.
        int version = h.contains("v") ? h.getInt("v") : h.contains("Version") ? h.getInt("Version") : 1;
        String name = h.contains("n") ? h.getString("n") : h.getString("Name");
        List<Strand> strands = new ArrayList<>();
        boolean divergent = false;
        for (Face f : Face.values()) {
            String key = h.contains(f.key, Tag.TAG_LIST) ? f.key
                    : h.contains(f.name(), Tag.TAG_LIST) ? f.name() : null;
            if (key == null) continue;
            ListTag list = h.getList(key, Tag.TAG_COMPOUND);
            // A slottable strand keeps the slot `i` it was saved under, not its
            // position in the wire list — so a hand-built/legacy partial share code
            // (no filler compounds, or Id==-1) must still paint the saved anchor.
            CompoundTag[] bySlot = new CompoundTag[f.slots];
            for (int j = 0; j < list.size(); j++) {
                CompoundTag t = list.getCompound(j);
                int seatedAt = j; // v1/legacy: positional
                if (version >= 2) {
                    int id = t.contains("i") ? t.getInt("i") : t.getInt("Id");
                    // The id is face ordinal * 100 + slot, the inverse of slotKey. For example,
                    // LEFT id 205 maps to slot 5. An id outside the face's range, including -1,
                    // falls back to the list position.
                    int slot = id - f.ordinal() * 100;
                    if (slot >= 0 && slot < f.slots) seatedAt = slot; // slotted: by id, -1 -> positional
                }
                // Positions past the face's slot count are dropped. If two entries land on the
                // same slot, the later one wins.
                if (seatedAt < f.slots) bySlot[seatedAt] = t;
            }
            for (int i = 0; i < f.slots; i++) {
                if (bySlot[i] == null) continue;
                // Version 6 and later use the segment-profile generator;
                // older shared codes decode as explicit segments.
                Strand s = version >= FIRST_V7_STRAND_VERSION ? strandV7(f, i, bySlot[i], version) : strand(f, i, bySlot[i]);
                if (s == null) continue;
                strands.add(s);
                // The warning is collected across all faces and sent at most once per hair.
                divergent |= s.hasColors();
            }
        }
        if (divergent) warn.accept(Component.translatable("zenkai.hair_code.warn.strand_colors"));
        // An absent or empty name becomes null.
        return new StrandSet(name == null || name.isEmpty() ? null : name, strands);
    }

    /** One strand compound -> a Strand: cube chain -> segments (post-expansion). */
    @Nullable
    private static Strand strand(Face f, int idx, CompoundTag t) {
        // Length is clamped to 0..50, and a zero-length strand produces no strand at all.
        int l = Math.max(0, Math.min(MAX_CUBES_PER_STRAND, intOf(t, "l", "Length", 0)));
        if (l == 0) return null;
        float lengthScale = clampF(floatOf(t, "ls", "LengthScale", 1f), 0.1f, 16f, 1f);
        float cw = clampF(floatOf(t, "cw", "CubeW", 2f), 0.1f, 16f, 2f), ch = clampF(floatOf(t, "ch", "CubeH", 2f), 0.1f, 16f, 2f), cd = clampF(floatOf(t, "cd", "CubeD", 2f), 0.1f, 16f, 2f);
        float curvX = finite(floatOf(t, "cx", "CurveX", 0f)), curvY = finite(floatOf(t, "cy", "CurveY", 0f)), curvZ = finite(floatOf(t, "cz", "CurveZ", 0f));
        // Each additional cube overlaps both halved footprints by the authored
        // CurveX/CurveZ; sizes shrink by TAPER^index.
        double rx = Math.sin(Math.toRadians(Math.abs(curvX)));
        double rz = Math.sin(Math.toRadians(Math.abs(curvZ)));
        List<Strand.Segment> segs = new ArrayList<>(l);
        float k = 1f, prevHeight = 0f;
        for (int i = 0; i < l; i++) {
            float w = cw * k, height = ch * k * lengthScale, depth = cd * k;
            // The root segment sits at the origin with no overlap. Only later segments carry curve
            // and overlap.
            if (i == 0) {
                segs.add(new Strand.Segment(0f, 0f, 0f, 0f, w, depth, 0f, height));
            } else {
                // Example: cw = 2 gives w = 1.7 for segment 1. With CurveZ = 30 (sin = 0.5) and
                // CurveX = 0, the overlap is 0.425 + 0.24 = 0.665.
                float overlap = (float) (w / 2.0f * rz + depth / 2.0f * rx + BASE_OVERLAP_PX);
                segs.add(new Strand.Segment(prevHeight, curvX, curvY, curvZ, w, depth, -overlap, height));
            }
            // The next segment starts at this segment's height.
            prevHeight = height;
            k *= TAPER;
        }
        float[] a = anchor(f, idx);
        return new Strand(a[0], a[1], a[2],
                finite(floatOf(t, "rx", "RotX", 0f)), finite(floatOf(t, "ry", "RotY", 0f)), finite(floatOf(t, "rz", "RotZ", 0f)),
                Strand.RotationOrder.XYZ,
                clampF(floatOf(t, "sx", "ScaleX", 1f), 0.1f, 16f, 1f), clampF(floatOf(t, "sy", "ScaleY", 1f), 0.1f, 16f, 1f), clampF(floatOf(t, "sz", "ScaleZ", 1f), 0.1f, 16f, 1f),
                segs, color(t.contains("c") ? t.getString("c") : t.getString("Color")))
                .withKey(slotKey(f, idx));
    }

    /**
     * Version 6/7 strands carry a segment profile (count, length, ratio, width,
     * depth, taper), joint bends and twist, per-segment overrides, and the
     * strand's own offset/rotation. In version 7 the per-segment scale
     * multipliers compound from the root; version 6 treats each multiplier as
     * absolute.
     */
    @Nullable
    private static Strand strandV7(Face f, int idx, CompoundTag t, int version) {
        // The count is clamped to 0..32, and a non-positive count yields no strand.
        int sg = Math.max(0, Math.min(V7_MAX_SEGMENTS, t.getInt("sg")));
        float ln = t.contains("ln") ? clampF(t.getFloat("ln"), 0.1f, 128f, 6f) : 6f;
        if (sg <= 0) return null;
        float lr = t.contains("lr") ? clampF(t.getFloat("lr"), 0.1f, 4f, 1f) : 1f;
        float baseW = t.contains("w") ? clampF(t.getFloat("w"), 0.1f, 16f, 2f) : 2f;
        float baseD = t.contains("d") ? clampF(t.getFloat("d"), 0.1f, 16f, 2f) : 2f;
        float tp = t.contains("tp") ? clampF(t.getFloat("tp"), 0.05f, 2f, 1f) : 1f;
        // The lower bound of 0.25 keeps 0^tg at 0, so the root segment's taper factor is always 1.
        float tg = t.contains("tg") ? clampF(t.getFloat("tg"), 0.25f, 4f, 1f) : 1f;
        // max(1, …) avoids dividing by zero for a one-segment strand, where the bends are 0
        // anyway.
        int joints = Math.max(1, sg - 1);
        // The total bend is spread evenly over the joints. For example, bx = 90 with 4 segments
        // gives 30 degrees per joint.
        float bendX = sg > 1 ? clampF(t.getFloat("bx"), -3600f, 3600f, 0f) / joints : 0f;
        float bendY = sg > 1 ? clampF(t.getFloat("by"), -3600f, 3600f, 0f) / joints : 0f;
        float bendZ = sg > 1 ? clampF(t.getFloat("bz"), -3600f, 3600f, 0f) / joints : 0f;
        float twist = sg > 1 ? clampF(t.getFloat("tw"), -3600f, 3600f, 0f) / joints : 0f;
        CompoundTag[] so = new CompoundTag[sg];
        if (t.contains("so", Tag.TAG_LIST)) {
            ListTag overrides = t.getList("so", Tag.TAG_COMPOUND);
            for (int i = 0; i < overrides.size(); i++) {
                CompoundTag override = overrides.getCompound(i);
                int k = override.getInt("k");
                // Overrides whose k is outside 0..sg-1 are ignored. For a duplicate k, the later
                // override wins.
                if (k >= 0 && k < sg) so[k] = override;
            }
        }
        float[] profile = new float[sg];
        float weightTotal = 0f;
        for (int i = 0; i < sg; i++) {
            profile[i] = sg > 1 ? (float) i / (sg - 1) : 0f;
            // The weights are lr^p with p running from 0 to 1 along the strand. Their total
            // normalises the shares so they sum to 1.
            weightTotal += (float) Math.pow(lr, profile[i]);
        }
        boolean relative = version >= RELATIVE_SCALE_VERSION;
        float scaleLength = 1f, scaleWidth = 1f, scaleDepth = 1f, prevHeight = 0f;
        List<Strand.Segment> segments = new ArrayList<>(sg);
        for (int i = 0; i < sg; i++) {
            CompoundTag override = so[i];
            float localLength = override != null && override.contains("ls") ? clampF(override.getFloat("ls"), 0.1f, 16f, 1f) : 1f;
            float localWidth = override != null && override.contains("ws") ? clampF(override.getFloat("ws"), 0.1f, 16f, 1f) : 1f;
            float localDepth = override != null && override.contains("ds") ? clampF(override.getFloat("ds"), 0.1f, 16f, 1f) : 1f;
            if (relative) {
                // Version 7 compounds the multipliers. An ls of 2 on segment 1 doubles segments 1
                // onward, until a later multiplier changes it.
                scaleLength *= localLength;
                scaleWidth *= localWidth;
                scaleDepth *= localDepth;
            } else {
                // Version 6: each segment's multiplier is absolute.
                scaleLength = localLength;
                scaleWidth = localWidth;
                scaleDepth = localDepth;
            }
            // Example: sg = 3 and lr = 4 give weights 1, 2, 4 (total 7). With ln = 7, the lengths
            // are 1, 2 and 4.
            float share = (float) Math.pow(lr, profile[i]) / weightTotal;
            // Example: tp = 0.5, tg = 1 and sg = 3 give width factors of 1, about 0.707, and 0.5.
            float taper = (float) Math.pow(tp, Math.pow(profile[i], tg));
            float length = ln * share * scaleLength;
            float width = baseW * taper * scaleWidth;
            float depth = baseD * taper * scaleDepth;
            Quaternionf orientation = new Quaternionf();
            // The root segment keeps the identity orientation. Each later segment gets one joint's
            // bend in X, Y, Z order, then the twist about Y.
            if (i > 0) orientation.rotateX(rad(bendX)).rotateY(rad(bendY)).rotateZ(rad(bendZ)).rotateY(rad(twist));
            Vector3f selfOffset = new Vector3f();
            boolean generatedJoint = true;
            if (override != null) {
                selfOffset.set(clampF(override.getFloat("ox"), -2f, 2f, 0f), clampF(override.getFloat("oy"), -2f, 2f, 0f), clampF(override.getFloat("oz"), -2f, 2f, 0f));
                // A non-zero offset marks the joint as hand-placed, so no automatic overlap is
                // applied to it.
                generatedJoint = selfOffset.lengthSquared() == 0f;
                // The offset is rotated by the joint bend before the override's own rotation is
                // added, so the offset follows the bend only.
                orientation.transform(selfOffset);
                orientation.rotateX(rad(clampF(override.getFloat("rx"), -180f, 180f, 0f)))
                        .rotateY(rad(clampF(override.getFloat("ry"), -180f, 180f, 0f)))
                        .rotateZ(rad(clampF(override.getFloat("rz"), -180f, 180f, 0f)));
            }
            Vector3f euler = new Matrix3f().set(orientation).getEulerAnglesXYZ(new Vector3f());
            float globalX = 0f;
            if (i > 0 && generatedJoint) {
                Vector3f axis = orientation.transform(new Vector3f(0f, 1f, 0f));
                // This is the up axis after rotation projected onto x and z. An unbent segment
                // gets only the 0.24 base overlap.
                float overlap = (float) (width / 2f * Math.abs(axis.x) + depth / 2f * Math.abs(axis.z) + BASE_OVERLAP_PX);
                globalX = -overlap;
            }
            segments.add(new Strand.Segment(selfOffset.x, prevHeight + selfOffset.y, selfOffset.z,
                    deg(euler.x), deg(euler.y), deg(euler.z), width, depth, globalX, length,
                    override != null ? color(override.getString("c")) : -1));
            prevHeight = length;
        }
        float[] a = anchor(f, idx);
        int tip = color(t.getString("c"));
        // The strand offset is clamped to ±4 around the slot anchor. Rotations are wrapped by
        // finite, and the strand scale is fixed at 1.
        return new Strand(a[0] + clampF(t.getFloat("ox"), -4f, 4f, 0f), a[1] + clampF(t.getFloat("oy"), -4f, 4f, 0f),
                a[2] + clampF(t.getFloat("oz"), -4f, 4f, 0f), finite(t.getFloat("rx")), finite(t.getFloat("ry")),
                finite(t.getFloat("rz")), Strand.RotationOrder.XYZ, 1f, 1f, 1f, segments, tip)
                .withKey(slotKey(f, idx)).withTip(color(t.getString("tc")));
    }

    private static float clampF(float value, float lo, float hi, float fallback) {
        // NaN or infinite input returns the fallback. Finite input is clamped to [lo, hi].
        if (!Float.isFinite(value)) return fallback;
        return value < lo ? lo : Math.min(value, hi);
    }

    private static float finite(float value) {
        // % keeps the sign, so -370 becomes -10. Non-finite input becomes 0.
        return Float.isFinite(value) ? value % 360f : 0f;
    }

    private static float rad(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    private static float deg(float radians) {
        return (float) Math.toDegrees(radians);
    }

    /** The slot key: face ordinal *100 + index. */
    private static int slotKey(Face f, int idx) {
        // FRONT keys run 0..3, BACK keys 100..115, and so on. This is the same scheme fromNbt uses
        // to decode ids.
        return f.ordinal() * 100 + idx;
    }

    private static int intOf(CompoundTag t, String dense, String longName, int def) {
        return t.contains(dense) ? t.getInt(dense) : t.contains(longName) ? t.getInt(longName) : def;
    }

    private static float floatOf(CompoundTag t, String dense, String longName, float def) {
        return t.contains(dense) ? t.getFloat(dense) : t.contains(longName) ? t.getFloat(longName) : def;
    }

    /** {@code #RRGGBB} -> 0xRRGGBB, or -1 when absent or malformed. */
    private static int color(@Nullable String hex) {
        // Example: "#FF8000" becomes 0xFF8000.
        if (hex == null || hex.length() != 7 || hex.charAt(0) != '#') return -1;
        try {
            return Integer.parseInt(hex.substring(1), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ========================== base<N> codecs ==================================

    /**
     * Decode a base<N> string to bytes (big-int accumulate). A leading zero sign
     * byte from {@link BigInteger#toByteArray()} is stripped.
     */
    static byte[] fromBase(String code, String alphabet) throws HairCodeException {
        // The string is read as one big number, so leading zero-digit characters carry no value.
        // The value is only exact if the first byte is non-zero.
        BigInteger base = BigInteger.valueOf(alphabet.length());
        BigInteger value = BigInteger.ZERO;
        for (int i = 0; i < code.length(); i++) {
            int v = alphabet.indexOf(code.charAt(i));
            if (v < 0) throw new HairCodeException("bad_char", String.valueOf(code.charAt(i)));
            value = value.multiply(base).add(BigInteger.valueOf(v));
        }
        byte[] raw = value.toByteArray();
        // Example: a value of 0x80 comes back from toByteArray as {0x00, 0x80}, and the sign byte
        // is removed.
        if (raw.length > 1 && raw[0] == 0) {
            byte[] trimmed = new byte[raw.length - 1];
            System.arraycopy(raw, 1, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return raw;
    }

    /** Encode bytes to a base<N> string. */
    public static String toBase(byte[] data, String alphabet) {
        BigInteger value = new BigInteger(1, data);
        // Zero encodes as the alphabet's first character.
        if (value.signum() == 0) return String.valueOf(alphabet.charAt(0));
        BigInteger base = BigInteger.valueOf(alphabet.length());
        StringBuilder sb = new StringBuilder();
        while (value.signum() > 0) {
            BigInteger[] qr = value.divideAndRemainder(base);
            // Digits come out least significant first, hence the reverse.
            sb.append(alphabet.charAt(qr[1].intValue()));
            value = qr[0];
        }
        return sb.reverse().toString();
    }

    /** Raw DEFLATE (headerless) inflate, bounded by {@code MAX_INFLATED_BYTES}. */
    static byte[] inflate(byte[] data) throws HairCodeException {
        // nowrap mode reads raw DEFLATE with no zlib header, matching the nowrap Deflater in
        // encode.
        Inflater inf = new Inflater(true);
        try {
            inf.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Stop at the real stream end, or fail when a pass makes no progress
            // (truncated input).
            while (!inf.finished()) {
                int n = inf.inflate(buf);
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) throw new HairCodeException("truncated");
                out.write(buf, 0, n);
                // The size check runs after each write, so output may overshoot the cap by up to
                // one 4096-byte buffer before it is rejected.
                if (out.size() > MAX_INFLATED_BYTES) throw new HairCodeException("too_big");
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            throw new HairCodeException("corrupt").withCause(e);
        } finally {
            // end() frees the inflater's native memory on every path.
            inf.end();
        }
    }

    // ============================= encode =======================================

    /** Raw-deflate the NBT at best compression and wrap it in a versioned share code. */
    public static String encode(CompoundTag root, int version, boolean everyForm) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(raw)) {
                NbtIo.write(root, out);
            }
            Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
            ByteArrayOutputStream deflated = new ByteArrayOutputStream();
            try {
                deflater.setInput(raw.toByteArray());
                deflater.finish();
                byte[] buf = new byte[4096];
                while (!deflater.finished()) deflated.write(buf, 0, deflater.deflate(buf));
            } finally {
                deflater.end();
            }
            String prefix = "DMZ" + (everyForm ? "F" : "") + version + ":";
            if (version == 22) return prefix + Base64.getUrlEncoder().withoutPadding().encodeToString(deflated.toByteArray());
            // Any version other than 1 or 22 uses BASE64URL. Decode accepts only versions 1, 4, 5
            // and 22.
            String alphabet = version == 1 ? BASE62 : BASE64URL;
            return prefix + toBase(deflated.toByteArray(), alphabet);
        } catch (IOException e) {
            throw new IllegalStateException(e); // in-memory streams never throw
        }
    }

    static String stripWhitespace(String s) {
        // Null becomes "", which decode then rejects as not_dmz.
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Whitespace is removed everywhere, not just at the ends, so line-wrapped codes still
            // paste.
            if (!Character.isWhitespace(c)) sb.append(c);
        }
        return sb.toString();
    }
}
