package com.beltatix.zenkai.feature.race.hair.strand;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.joml.Matrix3d;
import org.joml.Matrix4d;
import org.joml.Vector3d;

/**
 * Writes a {@link StrandSet} as GeckoLib geometry JSON (no animations).
 *
 * <p>One bone per strand ({@code zh_s0}, {@code zh_s1}, ...) parented to {@code armorHead}, each carrying that
 * strand's segment chain as cubes. Player space is X-flipped vs the geometry, hence the {@code -ax} and
 * {@code -center.x}.</p>
 *
 * <p>Each segment's cube is built from the accumulated transform: the box extents come from the nearest rotation
 * (polar decomposition) of the linear part, and that rotation is written as the cube's Euler rotation. Segments
 * with non-orthogonal (sheared) transforms are approximated and counted. Segments with no width, depth or length,
 * or with a singular transform, produce no cube.</p>
 */
public final class StrandGeoWriter {
    /** Pivot height of the head bones in geometry space. */
    private static final double HEAD_PIVOT_Y = 24.0;

    /** Bone-name prefix of the strand bones. */
    public static final String STRAND_BONE = "zh_s";

    /** Size of the ramp texture the per-cube UVs address. */
    private static final int TEXTURE_SIZE = 64;

    private StrandGeoWriter() {}

    /**
     * @param geo          the GeckoLib geometry JSON
     * @param cubes        total segment cubes written
     * @param approximated segments whose transform was non-orthogonal and got its nearest-rotation rebuild instead
     */
    public record Result(JsonObject geo, int cubes, int approximated) {}

    public static Result write(String identifier, StrandSet set) {
        int cubes = 0, approximated = 0;
        StrandColors.Palette palette = StrandColors.of(set);
        JsonArray strandBones = new JsonArray();

        for (int si = 0; si < set.strands().size(); si++) {
            Strand s = set.strands().get(si);
            // The bone pivot uses the same X flip and head-pivot offset as the cubes.
            JsonObject strandBone = bone(STRAND_BONE + si, "armorHead", -s.ax(), s.ay() + HEAD_PIVOT_Y, s.az());
            JsonArray strandCubes = new JsonArray();
            /* M maps the strand's frame to player space; each segment then appends its own translation and
             * rotation, so every segment cube is built in its own joint frame. */
            Matrix4d M = new Matrix4d().translate(s.ax(), s.ay(), s.az());
            // Order is translate, then rotate, then scale, so the strand scale also stretches
            // every segment offset below it.
            rotate(M, s.order(), s.rx(), s.ry(), s.rz());
            M.scale(s.sx(), s.sy(), s.sz());
            int n = s.segments().size();
            for (int k = 0; k < n; k++) {
                Strand.Segment g = s.segments().get(k);
                // Each segment's translate and rotate accumulate onto M. The degenerate check
                // comes after them, so a skipped segment still bends and moves the rest of the
                // chain.
                M.translate(g.tx(), g.dy(), g.tz());
                rotate(M, s.order(), g.cx(), g.cy(), g.cz());
                if (g.w() <= 0 || g.d() <= 0 || g.y1() <= g.y0()) continue; // degenerate segment: no cube
                // The length band is [k/n, (k+1)/n] of the whole strand, e.g. n=4, k=1 gives
                // 0.25..0.5. Only emitted cubes can count as approximated.
                if (cube(M, g, strandCubes, (float) k / n, (float) (k + 1) / n, palette.column(si, k))) approximated++;
            }
            // A strand with no cubes gets no bone, so bone names can skip numbers (zh_s0, zh_s2)
            // while still matching palette strand indices.
            if (!strandCubes.isEmpty()) {
                strandBone.add("cubes", strandCubes);
                strandBones.add(strandBone);
                cubes += strandCubes.size();
            }
        }

        JsonObject head = bone("armorHead", "bipedHead", 0, HEAD_PIVOT_Y, 0);
        JsonObject geo = geometry(identifier, head);
        JsonArray bones = geo.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones");
        // Strand bones follow the fixed humanoid bones, including their armorHead parent.
        bones.addAll(strandBones);
        return new Result(geo, cubes, approximated);
    }

    /** Compose a strand record's rotation onto {@code M} — the single source of the conversion's axis convention. */
    private static void rotate(Matrix4d M, Strand.RotationOrder order, float cx, float cy, float cz) {
        double rx = Math.toRadians(cx), ry = Math.toRadians(cy), rz = Math.toRadians(cz);
        // XYZ multiplies M·Rx·Ry·Rz; every other order uses M·Rz·Ry·Rx.
        if (order == Strand.RotationOrder.XYZ) M.rotateX(rx).rotateY(ry).rotateZ(rz);
        else M.rotateZ(rz).rotateY(ry).rotateX(rx);
    }

    /** Convert one segment matrix into a GeckoLib cube; returns true if its transform was sheared and needed the
     *  nearest-rotation rebuild. The per-face UV is the {@link #rampUv ramp} region for the segment's length band
     *  [{@code t0},{@code t1}] in colour {@code column}. */
    private static boolean cube(Matrix4d M, Strand.Segment g, JsonArray out, float t0, float t1, int column) {
        Matrix3d A = M.get3x3(new Matrix3d());
        // A singular transform yields no cube and is not counted. This also keeps polar() from
        // inverting a singular matrix.
        if (Math.abs(A.determinant()) < 1e-9) return false;
        Vector3d a0 = A.getColumn(0, new Vector3d()), a1 = A.getColumn(1, new Vector3d()),
            a2 = A.getColumn(2, new Vector3d());
        double b0 = a0.length(), b1 = a1.length(), b2 = a2.length();
        // Flags shear when any two basis columns are off perpendicular by |cos| > 1e-3.
        boolean sheared = Math.abs(a0.dot(a1)) / (b0 * b1) > 1e-3
            || Math.abs(a0.dot(a2)) / (b0 * b2) > 1e-3
            || Math.abs(a1.dot(a2)) / (b1 * b2) > 1e-3;

        Matrix3d R = polar(A);
        Vector3d r0 = R.getColumn(0, new Vector3d()), r1 = R.getColumn(1, new Vector3d()),
            r2 = R.getColumn(2, new Vector3d());

        // Each half extent is the segment size scaled by its column's length along the matching
        // rotation axis. For example, w=2 with column length 3 gives hx=3.
        double hx = g.w() / 2.0 * Math.abs(r0.dot(a0));
        double hy = (g.y1() - g.y0()) / 2.0 * Math.abs(r1.dot(a1));
        double hz = g.d() / 2.0 * Math.abs(r2.dot(a2));
        // The cube centre is the middle of the y0..y1 span on the segment's local Y axis.
        Vector3d c = M.transformPosition(new Vector3d(0, (g.y0() + g.y1()) / 2.0, 0));

        // Euler angles of R = Rz(gz)·Ry(gy)·Rx(gx); x and y negated for the X-flipped geometry space.
        double gx, gy, gz;
        // Near gimbal lock (|r0.z| ≈ 1) gy snaps to ±90°, gx is fixed at 0 and gz absorbs the
        // remaining twist.
        if (Math.abs(r0.z) < 0.99999) { gy = Math.asin(-r0.z); gz = Math.atan2(r0.y, r0.x); gx = Math.atan2(r1.z, r2.z); }
        else { gy = r0.z < 0 ? Math.PI / 2 : -Math.PI / 2; gz = Math.atan2(-r1.x, r1.y); gx = 0; }

        double px = -c.x, py = c.y + HEAD_PIVOT_Y, pz = c.z; // player→GeckoLib: x flip + head pivot
        JsonObject cube = new JsonObject();
        cube.add("origin", vec(px - hx, py - hy, pz - hz));
        cube.add("size", vec(2 * hx, 2 * hy, 2 * hz));
        cube.add("pivot", vec(px, py, pz));
        // Same X flip as the position: the x and y angles are negated, z is kept.
        cube.add("rotation", vec(-Math.toDegrees(gx), -Math.toDegrees(gy), Math.toDegrees(gz)));
        cube.add("uv", rampUv(t0, t1, column));
        out.add(cube);
        return sheared;
    }

    /** The shade for length fraction {@code t} (0 root … 1 tip): -0.75 at the root rising to +0.30 at the tip. */
    private static float shadeAt(float t) {
        // Linear in t: root -0.75, middle -0.225, tip 0.30.
        return -0.75f + 1.05f * t;
    }

    /** The texture row for a shade clamped to [-1,1]: +1 maps to row 0, -1 to the last row. */
    private static int row(float shade) {
        float s = Math.max(-1f, Math.min(1f, shade));
        // Shade 1 → row 0, 0 → round(31.5) = 32, -1 → row 63.
        return Math.round(((1f - s) / 2f) * (TEXTURE_SIZE - 1));
    }

    /** A cube's per-face UVs for the length band [{@code t0},{@code t1}], each a 1-px-wide region of colour
     *  {@code column}: the sides span the rows between the band's end shades; up/down use a single row just
     *  lighter than the tip end and darker than the root end respectively. */
    private static JsonObject rampUv(float t0, float t1, int column) {
        // The tip is lighter, so it gets the smaller row. For a one-segment strand, vTop = 22 and
        // vBot = 55, giving side faces 34 rows tall.
        int vTop = row(shadeAt(t1)), vBot = row(shadeAt(t0));
        JsonObject uv = new JsonObject();
        // At least one row, even when both band ends round to the same row.
        for (String face : new String[]{"north", "south", "east", "west"}) uv.add(face, face(column, vTop, Math.max(1, vBot - vTop + 1)));
        uv.add("up", face(column, row(shadeAt(t1) + 0.35f), 1));
        uv.add("down", face(column, row(shadeAt(t0) - 0.35f), 1));
        return uv;
    }

    /** A 1-px-wide face region at column {@code u}, row {@code v}, {@code height} rows tall. */
    private static JsonObject face(int u, int v, int height) {
        JsonObject f = new JsonObject();
        JsonArray a = new JsonArray(); a.add(u); a.add(v);
        JsonArray b = new JsonArray(); b.add(1); b.add(height);
        f.add("uv", a); f.add("uv_size", b);
        return f;
    }

    /** Nearest rotation to {@code A} (polar decomposition, Newton iteration): R ← (R + R⁻ᵀ)/2. */
    private static Matrix3d polar(Matrix3d A) {
        Matrix3d R = new Matrix3d(A);
        // Flipping a negative determinant makes the iteration converge to a proper rotation (det
        // +1), not a reflection.
        if (R.determinant() < 0) R.scale(-1);
        // Runs at most 30 Newton steps and stops early when six tracked entries change by less
        // than 1e-12 in total.
        for (int i = 0; i < 30; i++) {
            Matrix3d next = new Matrix3d(R).add(new Matrix3d(R).invert().transpose()).scale(0.5);
            double diff = Math.abs(next.m00 - R.m00) + Math.abs(next.m11 - R.m11) + Math.abs(next.m22 - R.m22)
                + Math.abs(next.m01 - R.m01) + Math.abs(next.m12 - R.m12) + Math.abs(next.m20 - R.m20);
            R = next;
            if (diff < 1e-12) break;
        }
        return R;
    }

    private static JsonObject geometry(String identifier, JsonObject armorHead) {
        JsonArray bones = new JsonArray();
        // The humanoid bone chain (pivots in geometry space) plus the hair anchor.
        bones.add(bone("bipedHead", null, 0, HEAD_PIVOT_Y, 0));
        bones.add(armorHead);
        bones.add(bone("bipedBody", null, 0, HEAD_PIVOT_Y, 0));
        bones.add(bone("armorBody", "bipedBody", 0, HEAD_PIVOT_Y, 0));
        bones.add(bone("bipedRightArm", null, -5, 22, 0));
        bones.add(bone("armorRightArm", "bipedRightArm", -5, 22, 0));
        bones.add(bone("bipedLeftArm", null, 5, 22, 0));
        bones.add(bone("armorLeftArm", "bipedLeftArm", 5, 22, 0));
        bones.add(bone("bipedLeftLeg", null, 2, 12, 0));
        bones.add(bone("armorLeftLeg", "bipedLeftLeg", 2, 12, 0));
        bones.add(bone("armorLeftBoot", "bipedLeftLeg", 2, 12, 0));
        bones.add(bone("bipedRightLeg", null, -2, 12, 0));
        bones.add(bone("armorRightLeg", "bipedRightLeg", -2, 12, 0));
        bones.add(bone("armorRightBoot", "bipedRightLeg", -2, 12, 0));

        JsonObject desc = new JsonObject();
        desc.addProperty("identifier", "geometry." + identifier);
        desc.addProperty("texture_width", TEXTURE_SIZE);
        desc.addProperty("texture_height", TEXTURE_SIZE);
        // Humanoid-sized cull bounds.
        desc.addProperty("visible_bounds_width", 3);
        desc.addProperty("visible_bounds_height", 3.5);
        desc.add("visible_bounds_offset", vec(0, 1.25, 0));
        JsonObject geometry = new JsonObject();
        geometry.add("description", desc);
        geometry.add("bones", bones);
        JsonArray geos = new JsonArray();
        geos.add(geometry);
        JsonObject root = new JsonObject();
        // Every position, size and pivot goes through vec() and is rounded to 4 decimals.
        root.addProperty("format_version", "1.12.0");
        root.add("minecraft:geometry", geos);
        return root;
    }

    private static JsonObject bone(String name, String parent, double px, double py, double pz) {
        JsonObject b = new JsonObject();
        b.addProperty("name", name);
        if (parent != null) b.addProperty("parent", parent);
        b.add("pivot", vec(px, py, pz));
        return b;
    }

    private static JsonArray vec(double a, double b, double c) {
        JsonArray v = new JsonArray();
        v.add(round(a)); v.add(round(b)); v.add(round(c));
        return v;
    }

    /** 4-dp rounding keeps the file small and matrix round-trip noise out of the output; -0 folds to 0. */
    private static double round(double d) {
        double r = Math.round(d * 1e4) / 1e4;
        // -0.0 == 0 is true, so a negative zero is written as plain 0. For example, 1.23456 →
        // 1.2346.
        return r == 0 ? 0 : r;
    }
}
