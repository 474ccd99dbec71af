package com.beltatix.zenkai.client.aura.compose;

import com.mojang.blaze3d.shaders.Uniform;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.ShaderInstance;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Cached {@link ShaderInstance} uniform writer for the aura body shader. Each uniform is looked up
 * once per shader program (via {@code getUniform(name)}) and stored in a fixed-size array keyed by a
 * {@link U} enum ordinal; afterwards every set is a pre-resolved {@code set(float…)} / {@code Matrix}
 * write.
 * <p>
 * Null uniforms (a name the shader doesn't declare) are tolerated: setters no-op on null.
 */
public final class AuraBodyUniforms {
    private AuraBodyUniforms() {
    }

    /**
     * apply reaches segment uniforms by ordinal arithmetic (S0A + 2i, S0B + 2i, X0 + i). S0A..S5B
     * must therefore stay interleaved A/B in segment order, and X0..X5 must stay consecutive.
     * Reordering them, or inserting a constant between them, sends writes to the wrong uniform.
     */
    private enum U {
        MODEL("ZenkaiShellModelMat"), BLOOM_MODE("ZenkaiBloomMode"),
        EMIT("ZenkaiShellEmit"), BLOOM("ZenkaiShellBloom"), CENTER("ZenkaiShellCenter"),
        SIZE("ZenkaiShellSize"), AMP("ZenkaiShellAmp"), TOP_BOOST("ZenkaiShellTopBoost"),
        PEAKS("ZenkaiShellPeaks"), SHARP("ZenkaiShellSharp"), FREQ_Y("ZenkaiShellFreqY"),
        SPEED("ZenkaiShellSpeed"), DETAIL("ZenkaiShellDetail"), STREAK("ZenkaiShellStreak"),
        UP_DIR("ZenkaiShellUpDir"), GROWTH("ZenkaiShellGrowth"), TAPER("ZenkaiShellTaper"),
        TIP("ZenkaiShellTip"), POLE_CALM("ZenkaiShellPoleCalm"), LOWER_HALF("ZenkaiShellLowerHalf"),
        SIDE_UP_DIR("ZenkaiShellSideUpDir"), CROWN("ZenkaiShellCrown"), CEL_SHAPE("ZenkaiShellCelShape"),
        BASE_FADE("ZenkaiShellBaseFade"),
        CEL("ZenkaiShellCel"), ALPHA("ZenkaiShellAlpha"), FRESNEL("ZenkaiShellFresnel"),
        CORE("ZenkaiShellCoreColor"), OUTER("ZenkaiShellOuterColor"),
        SHAPE("ZenkaiBodyShape"), LOOK("ZenkaiBodyLook"), FLOW_SHAPE("ZenkaiFlowShape"),
        PEAK_VAR("ZenkaiShellPeakVar"),
        // ortho / inside mode and flow look (w = depth-pass flag)
        ORTHO("ZenkaiOrtho"), FLOW_LOOK("ZenkaiFlowLook"),
        // debug aura look + teardrop
        AURA_LOOK("ZenkaiAuraLook"), TEAR("ZenkaiShellTear"),
        // capsule segments: six A/B pairs, then six X vectors
        S0A("ZenkaiSeg0A"), S0B("ZenkaiSeg0B"), S1A("ZenkaiSeg1A"), S1B("ZenkaiSeg1B"),
        S2A("ZenkaiSeg2A"), S2B("ZenkaiSeg2B"), S3A("ZenkaiSeg3A"), S3B("ZenkaiSeg3B"),
        S4A("ZenkaiSeg4A"), S4B("ZenkaiSeg4B"), S5A("ZenkaiSeg5A"), S5B("ZenkaiSeg5B"),
        X0("ZenkaiSeg0X"), X1("ZenkaiSeg1X"), X2("ZenkaiSeg2X"), X3("ZenkaiSeg3X"), X4("ZenkaiSeg4X"), X5("ZenkaiSeg5X");

        final String name;

        U(String name) {
            this.name = name;
        }
    }

    private static final U[] ALL = U.values();
    /**
     * Keyed by object identity: each ShaderInstance resolves its uniforms once, and a recreated
     * shader is a new key that is looked up afresh. Entries are never removed here. The map is not
     * synchronized, so use it from one thread.
     */
    private static final Map<ShaderInstance, Uniform[]> CACHE = new IdentityHashMap<>();

    /** Pre-resolved uniform array for {@code shader}, looked up once per shader program. */
    private static Uniform[] uniforms(ShaderInstance shader) {
        return CACHE.computeIfAbsent(shader, sh -> {
            Uniform[] out = new Uniform[ALL.length];
            // getUniform gives null for names the program does not declare; that null is cached,
            // and every setter skips it.
            for (U u : ALL) out[u.ordinal()] = sh.getUniform(u.name);
            return out;
        });
    }

    private static @Nullable Uniform u(Uniform[] c, U x) {
        return c[x.ordinal()];
    }

    private static void set(Uniform[] c, U x, float v) {
        Uniform un = u(c, x);
        if (un != null) un.set(v);
    }

    private static void set(Uniform[] c, U x, float v0, float v1) {
        Uniform un = u(c, x);
        if (un != null) un.set(v0, v1);
    }

    private static void set(Uniform[] c, U x, float v0, float v1, float v2) {
        Uniform un = u(c, x);
        if (un != null) un.set(v0, v1, v2);
    }

    private static void set(Uniform[] c, U x, float v0, float v1, float v2, float v3) {
        Uniform un = u(c, x);
        if (un != null) un.set(v0, v1, v2, v3);
    }

    /** Rewrites the flow-look uniform with its w component flagging the depth pre-pass. */
    public static void setDepthPass(ShaderInstance shader, AuraBodyParams params, boolean depthPass) {
        set(uniforms(shader), U.FLOW_LOOK, params.get(AuraBodyParams.Key.FLECKS), 0f, params.get(AuraBodyParams.Key.BAND_SOFT), depthPass ? 1f : 0f);
    }

    /**
     * Write all body uniforms for one draw, with ortho off. {@code bloomPass} selects the bloom mode;
     * {@code compactSegs} may be null when there are no capsule segments.
     */
    public static void apply(ShaderInstance shader, Matrix4f model, AuraBodyParams params, float growth,
                              float[] core, float[] edge, boolean bloomPass, float @Nullable [] compactSegs,
                              float camY) {
        // Same as the full overload with ortho false, which writes ORTHO = 0.
        apply(shader, model, params, growth, core, edge, bloomPass, compactSegs, camY, false);
    }

    /** Sets ortho mode 2 when the camera is inside the shell; does nothing otherwise. */
    public static void setInside(ShaderInstance shader, boolean inside) {
        // apply always rewrites ORTHO to 0 or 1, so call this after apply or the 2 is overwritten.
        // With inside false, the previous value stays.
        if (inside) set(uniforms(shader), U.ORTHO, 2f);
    }

    /** Write all body uniforms for one draw; {@code ortho} sets the ortho uniform to 1. */
    public static void apply(ShaderInstance shader, Matrix4f model, AuraBodyParams params, float growth,
                              float[] core, float[] edge, boolean bloomPass, float @Nullable [] compactSegs,
                              float camY, boolean ortho) {
        // Every uniform is written on each call, including FLOW_LOOK with w = 0, so setInside and
        // setDepthPass overrides must come after this. core and edge need at least three entries,
        // and their alpha is always sent as 1.
        Uniform[] c = uniforms(shader);
        set(c, U.ORTHO, ortho ? 1f : 0f);
        // Debug look toggles.
        set(c, U.AURA_LOOK, AuraDebug.lookFps, AuraDebug.lookBands3 ? 1f : 0f,
                AuraDebug.lookWhiteCap, AuraDebug.lookTopFill);
        // The model matrix uses the Matrix4f setter rather than the float overloads, so its null
        // check is done inline.
        Uniform um = u(c, U.MODEL); if (um != null) um.set(model);
        // 1 for the bloom pass, 0 for the main pass.
        set(c, U.BLOOM_MODE, bloomPass ? 1f : 0f);
        set(c, U.EMIT, params.get(AuraBodyParams.Key.EMIT_BODY), params.get(AuraBodyParams.Key.EMIT_EDGE));
        set(c, U.BLOOM, params.get(AuraBodyParams.Key.BLOOM), params.get(AuraBodyParams.Key.BLOOM_BODY));
        set(c, U.CENTER, 0, params.get(AuraBodyParams.Key.CENTER_Y), 0);
        set(c, U.SIZE, params.get(AuraBodyParams.Key.RADIUS), params.get(AuraBodyParams.Key.HALF_HEIGHT), params.get(AuraBodyParams.Key.RADIUS));
        set(c, U.AMP, params.get(AuraBodyParams.Key.AMP));
        set(c, U.TOP_BOOST, params.get(AuraBodyParams.Key.TOP_BOOST));
        set(c, U.PEAKS, params.get(AuraBodyParams.Key.PEAKS));
        set(c, U.SHARP, params.get(AuraBodyParams.Key.SHARP));
        set(c, U.FREQ_Y, params.get(AuraBodyParams.Key.FREQ_Y));
        set(c, U.SPEED, params.get(AuraBodyParams.Key.SPEED));
        set(c, U.DETAIL, params.get(AuraBodyParams.Key.DETAIL));
        set(c, U.STREAK, params.get(AuraBodyParams.Key.STREAK));
        set(c, U.UP_DIR, params.get(AuraBodyParams.Key.UP_DIR));
        set(c, U.GROWTH, growth);
        set(c, U.TAPER, params.get(AuraBodyParams.Key.TAPER));
        set(c, U.TIP, params.get(AuraBodyParams.Key.TIP));
        set(c, U.POLE_CALM, params.get(AuraBodyParams.Key.POLE_CALM));
        set(c, U.PEAK_VAR, params.get(AuraBodyParams.Key.PEAK_VAR));
        set(c, U.TEAR, params.get(AuraBodyParams.Key.TEARDROP), params.get(AuraBodyParams.Key.TOP_FILL));
        set(c, U.LOWER_HALF, params.get(AuraBodyParams.Key.LOWER_HALF));
        set(c, U.SIDE_UP_DIR, params.get(AuraBodyParams.Key.SIDE_UP_DIR));
        set(c, U.CROWN, params.get(AuraBodyParams.Key.CROWN_KNEE), params.get(AuraBodyParams.Key.CROWN_SOFT));
        set(c, U.CEL_SHAPE, params.get(AuraBodyParams.Key.PEAK_WEIGHT), params.get(AuraBodyParams.Key.BOTTOM_RIM));
        set(c, U.BASE_FADE, params.get(AuraBodyParams.Key.BASE_FADE_LO), params.get(AuraBodyParams.Key.BASE_FADE_HI));
        set(c, U.CEL, params.get(AuraBodyParams.Key.CEL), params.get(AuraBodyParams.Key.CEL_RIM), params.get(AuraBodyParams.Key.CEL_LIGHT), params.get(AuraBodyParams.Key.CEL_BODY));
        set(c, U.ALPHA, params.get(AuraBodyParams.Key.ALPHA_CENTER), params.get(AuraBodyParams.Key.ALPHA_EDGE));
        set(c, U.FRESNEL, params.get(AuraBodyParams.Key.FRESNEL_POWER), params.get(AuraBodyParams.Key.FRESNEL_DIVIS));
        set(c, U.CORE, core[0], core[1], core[2], 1f);
        set(c, U.OUTER, edge[0], edge[1], edge[2], 1f);
        set(c, U.SHAPE, params.get(AuraBodyParams.Key.SWAY), params.get(AuraBodyParams.Key.BREATHE),
                params.get(AuraBodyParams.Key.TONGUE_SHARP), 0f);
        set(c, U.LOOK, params.get(AuraBodyParams.Key.CLOUD), params.get(AuraBodyParams.Key.DEPTH),
                params.get(AuraBodyParams.Key.BAND_SOFT), 0f);
        set(c, U.FLOW_SHAPE, params.get(AuraBodyParams.Key.INFLATE), params.get(AuraBodyParams.Key.LICKS), camY, 0f);
        set(c, U.FLOW_LOOK, params.get(AuraBodyParams.Key.FLECKS), 0f, params.get(AuraBodyParams.Key.BAND_SOFT), 0f);
        // Six capsule segments, 12 floats each: an A vector, a B vector and an X vector (xyz).
        if (compactSegs != null) {
            // Six segments, matching the six capsule copies in AuraBodyMesh that are tagged 0..200
            // in colour.g.
            for (int i = 0; i < AuraAnchor.SEGMENTS; i++) {
                // Layout for segment i at o = 12i: A = o..o+3, B = o+4..o+7, X = o+8..o+10, with
                // o+11 unused. For example, segment 2 reads 24..34. The array needs at least 71
                // floats or this throws.
                int o = i * AuraAnchor.SEG_FLOATS;
                set(c, ALL[U.S0A.ordinal() + i * 2], compactSegs[o], compactSegs[o + 1], compactSegs[o + 2], compactSegs[o + 3]);
                set(c, ALL[U.S0B.ordinal() + i * 2], compactSegs[o + 4], compactSegs[o + 5], compactSegs[o + 6], compactSegs[o + 7]);
                set(c, ALL[U.X0.ordinal() + i], compactSegs[o + 8], compactSegs[o + 9], compactSegs[o + 10], 0f);
            }
        }
    }
}
