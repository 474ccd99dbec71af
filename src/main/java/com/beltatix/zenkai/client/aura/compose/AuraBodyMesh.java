package com.beltatix.zenkai.client.aura.compose;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.ShaderInstance;

/**
 * Static meshes for the aura body shader: a unit sphere per LOD (high-res near, low-res far) and one
 * shared capsule mesh. Each vertex carries a colour and its unit normal. Meshes are built lazily once
 * and then drawn with the body shader.
 */
public final class AuraBodyMesh {
    private AuraBodyMesh() {
    }

    public static final int LOD_NEAR = 0;
    public static final int LOD_MID = 1;
    public static final int LOD_FAR = 2;

    // { rings, segments } per LOD — far auras are small on screen, so a coarse mesh is enough.
    private static final int[][] SIZES = {{32, 192}, {24, 120}, {12, 64}};
    private static final VertexBuffer[] VBOS = new VertexBuffer[SIZES.length];

    // Shared capsule mesh (built lazily): six copies of a unit capsule, each tagged by segment in colour.g.
    private static VertexBuffer capsules;
    private static final int CAP_RINGS = 5;   // latitude steps per hemispherical cap
    private static final int CYL_RINGS = 8;   // axial steps across the cylindrical side
    private static final int CAP_SEGMENTS = 24;

    /** LOD index for a camera-distance-squared, using thresholds of 10 / 22 blocks. */
    public static int lodFor(double distSq) {
        // Squared distances are compared, so no square root is needed: 100 is 10² and 22.0 * 22.0
        // is 484. For example, distSq 200 (about 14.1 blocks) gives LOD_MID, and exactly 100 still
        // counts as near.
        return distSq <= 100.0 ? LOD_NEAR : distSq <= 22.0 * 22.0 ? LOD_MID : LOD_FAR;
    }

    /**
     * Draw the shared sphere mesh with the given body shader. The caller sets the per-instance uniforms
     * (model matrix, colours, shape params, etc.) beforehand; this binds the VBO and issues the draw.
     */
    public static void draw(int lod, ShaderInstance shader) {
        // lod must be LOD_NEAR..LOD_FAR; any other value indexes past SIZES/VBOS and throws. The
        // first call per LOD builds and uploads the mesh, so it must run where GL calls are
        // allowed.
        VertexBuffer vb = VBOS[lod];
        if (vb == null) {
            vb = build(SIZES[lod][0], SIZES[lod][1]);
            VBOS[lod] = vb;
        }
        vb.bind();
        vb.drawWithShader(RenderSystem.getModelViewMatrix(), RenderSystem.getProjectionMatrix(), shader);
        VertexBuffer.unbind();
    }

    /**
     * Draw the shared capsule mesh with the body shader. Same contract as the sphere {@link #draw}.
     */
    public static void drawCapsules(ShaderInstance shader) {
        if (capsules == null) capsules = buildCapsules();
        capsules.bind();
        capsules.drawWithShader(RenderSystem.getModelViewMatrix(), RenderSystem.getProjectionMatrix(), shader);
        VertexBuffer.unbind();
    }

    private static VertexBuffer buildCapsules() {
        // Ring count: the lower cap has 6 (j 0..5), the cylinder 7 (j 1..7) and the upper cap 6.
        // That is 2*(5+1)+8-1 = 19 rings with 18 bands between them.
        final int srings = 2 * (CAP_RINGS + 1) + CYL_RINGS - 1;
        final float[] az = new float[srings];
        final float[] om = new float[srings];
        final float[] pr = new float[srings];
        int i = 0;
        for (int j = 0; j <= CAP_RINGS; j++) { // lower cap: pole -> equator (lat 180..90)
            double lat = Math.PI - (Math.PI / 2) * j / (double) CAP_RINGS;
            // Position y comes only from om, so every cylinder ring sits at y = 0 with radius 1.
            // The rings differ only in az, which is written to colour.r.
            az[i] = 0f; om[i] = (float) Math.cos(lat); pr[i] = (float) Math.sin(lat); i++;
        }
        // j skips 0 and CYL_RINGS because the cap equators already supply the rings at az 0 and az
        // 1. Including them would repeat a ring and add a zero-height band.
        for (int j = 1; j < CYL_RINGS; j++) { // cylinder body, one radius-1 band per interior axial step
            az[i] = j / (float) CYL_RINGS; om[i] = 0f; pr[i] = 1f; i++;
        }
        for (int j = 0; j <= CAP_RINGS; j++) { // upper cap: equator -> pole (lat 90..0)
            double lat = (Math.PI / 2) * (1 - j / (double) CAP_RINGS);
            az[i] = 1f; om[i] = (float) Math.cos(lat); pr[i] = (float) Math.sin(lat); i++;
        }

        VertexFormat fmt = DefaultVertexFormat.POSITION_COLOR_NORMAL;
        // Quads per capsule copy: 18 bands × 24 segments = 432.
        int segs = (srings - 1) * CAP_SEGMENTS;
        // Exact capacity: 6 copies × 432 quads × 4 vertices × vertex size.
        try (ByteBufferBuilder bytes = new ByteBufferBuilder(AuraAnchor.SEGMENTS * segs * 4 * fmt.getVertexSize())) {
            BufferBuilder bb = new BufferBuilder(bytes, VertexFormat.Mode.QUADS, fmt);
            // Six copies of the capsule, one per segment; colour.g tags which segment a vertex belongs to.
            for (int seg = 0; seg < AuraAnchor.SEGMENTS; seg++) {
                for (int n = 0; n < srings - 1; n++) {
                    for (int s = 0; s < CAP_SEGMENTS; s++) {
                        double a0 = 2 * Math.PI * s / CAP_SEGMENTS;
                        double a1 = 2 * Math.PI * (s + 1) / CAP_SEGMENTS;
                        capsuleVertex(bb, seg, az[n], om[n], pr[n], a0);
                        capsuleVertex(bb, seg, az[n + 1], om[n + 1], pr[n + 1], a0);
                        capsuleVertex(bb, seg, az[n + 1], om[n + 1], pr[n + 1], a1);
                        capsuleVertex(bb, seg, az[n], om[n], pr[n], a1);
                    }
                }
            }
            MeshData mesh = bb.buildOrThrow();
            VertexBuffer vb = new VertexBuffer(VertexBuffer.Usage.STATIC);
            // upload writes into the bound buffer, so bind first; the buffer is left unbound
            // afterwards.
            vb.bind();
            vb.upload(mesh);
            VertexBuffer.unbind();
            return vb;
        }
    }

    private static void capsuleVertex(BufferBuilder bb, int seg, float az, float omega, float pr, double ang) {
        float x = pr * (float) Math.cos(ang), z = pr * (float) Math.sin(ang);
        // az 0..1 maps to 0..255. For example, the first cylinder ring at az 1/8 gives
        // round(31.875) = 32. Segment tags are seg*40, so the six copies get 0, 40, ..., 200.
        int az255 = Math.round(az * 255f);
        // colour.r = axial position along the capsule (0 at the lower cap, 255 at the upper); colour.g = segment tag.
        bb.addVertex(x, omega, z).setColor(az255, seg * 40, 0, 255).setNormal(x, omega, z);
    }

    private static VertexBuffer build(int rings, int seg) {
        VertexFormat fmt = DefaultVertexFormat.POSITION_COLOR_NORMAL;
        // One quad per ring × segment cell, 4 vertices each. LOD_NEAR is 32 × 192 = 6144 quads, or
        // 24576 vertices.
        try (ByteBufferBuilder bytes = new ByteBufferBuilder(rings * seg * 4 * fmt.getVertexSize())) {
            BufferBuilder bb = new BufferBuilder(bytes, VertexFormat.Mode.QUADS, fmt);
            for (int i = 0; i < rings; i++) {
                // lat runs from 0 to π, so y = cos(lat) goes from the top pole (1) to the bottom
                // (-1). Quads in the first and last ring have two vertices on the same pole point.
                double lat0 = Math.PI * i / rings;
                double lat1 = Math.PI * (i + 1) / rings;
                for (int j = 0; j < seg; j++) {
                    double lon0 = 2 * Math.PI * j / seg;
                    double lon1 = 2 * Math.PI * (j + 1) / seg;
                    put(bb, lat0, lon0);
                    put(bb, lat1, lon0);
                    put(bb, lat1, lon1);
                    put(bb, lat0, lon1);
                }
            }
            MeshData mesh = bb.buildOrThrow();
            VertexBuffer vb = new VertexBuffer(VertexBuffer.Usage.STATIC);
            vb.bind();
            vb.upload(mesh);
            VertexBuffer.unbind();
            return vb;
        }
    }

    /**
     * On a unit sphere the position is already the unit normal, so it is reused as the normal.
     */
    private static void put(BufferBuilder bb, double lat, double lon) {
        float sinLat = (float) Math.sin(lat);
        float x = sinLat * (float) Math.cos(lon);
        float y = (float) Math.cos(lat);
        float z = sinLat * (float) Math.sin(lon);
        // Full-bright opaque white.
        bb.addVertex(x, y, z).setColor(0xFFFFFFFF).setNormal(x, y, z);
    }
}
