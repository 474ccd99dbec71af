package com.beltatix.zenkai.client.aura.compose;

import com.beltatix.zenkai.client.aura.flame.AuraFlameParams;

import java.util.Locale;

import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * The body shader's full shape/look vocabulary as one indexable parameter array, addressed by named
 * {@link Key}.
 */
public final class AuraBodyParams {
    /** Every body-shader parameter. Key names are the snake_case ids used for lookup by name.
     *  {@code dimensional} marks values that are world units and scale with the power scale, vs
     *  dimensionless shape/feel values. {@link #put}/{@link #mul}/{@link #add} work on raw values;
     *  {@link #set} multiplies dimensional keys by the power scale. */
    public enum Key {
        // --- envelope (dimensional: world units) ---
        RADIUS("radius", true), HALF_HEIGHT("half_height", true), LOWER_HALF("lower_half", true),
        CENTER_Y("center_y", true),
        // --- silhouette bands ---
        AMP("amp", true), TIP("tip", true), TOP_BOOST("top_boost"), PEAKS("peaks"), SHARP("sharp"),
        FREQ_Y("freq_y"), SPEED("speed"), DETAIL("detail"), STREAK("streak"),
        UP_DIR("up_dir"), SIDE_UP_DIR("side_up_dir"), TAPER("taper"), POLE_CALM("pole_calm"),
        CROWN_KNEE("crown_knee"), CROWN_SOFT("crown_soft"), PEAK_WEIGHT("peak_weight"),
        BOTTOM_RIM("bottom_rim"), BASE_FADE_LO("base_fade_lo"), BASE_FADE_HI("base_fade_hi"),
        // --- cel + alpha + fresnel ---
        CEL("cel"), CEL_RIM("cel_rim"), RIM_ONLY("rim_only"), CEL_LIGHT("cel_light"), CEL_BODY("cel_body"),
        ALPHA_CENTER("alpha_center"), ALPHA_EDGE("alpha_edge"),
        FRESNEL_POWER("fresnel_power"), FRESNEL_DIVIS("fresnel_divis"),
        // --- emit / bloom ---
        EMIT_BODY("emit_body"), EMIT_EDGE("emit_edge"), BLOOM("bloom"), BLOOM_BODY("bloom_body"),
        OPACITY("opacity"), CORE_WHITE("core_white"),
        // --- turbulence ---
        SWAY("sway"), BREATHE("breathe"), TONGUE_SHARP("tongue_sharp"), CLOUD("cloud"),
        DEPTH("depth"), BAND_SOFT("band_soft"),
        // --- flow ---
        INFLATE("inflate"), LICKS("licks"), FLECKS("flecks"),
        PEAK_VAR("peak_var"), TEARDROP("teardrop"), TOP_FILL("top_fill");

        public final String key;
        /** True for world-unit values that scale with the power scale. */
        public final boolean dimensional;
        Key(String key) { this(key, false); }
        Key(String key, boolean dimensional) { this.key = key; this.dimensional = dimensional; }

        /**
         * Cached because values() returns a fresh array on every call.
         */
        private static final Key[] VALUES = values();
        public static @Nullable Key byName(String name) {
            // Matching ignores case, and Locale.ROOT keeps lowercasing independent of the user's
            // locale. Unknown names return null; a null name throws NullPointerException.
            String n = name.toLowerCase(java.util.Locale.ROOT);
            for (Key k : VALUES) if (k.key.equals(n)) return k;
            return null;
        }
    }

    private static final int N = Key.values().length;
    /**
     * One slot per Key, indexed by ordinal. A newly added key gets its slot automatically and
     * starts at 0.
     */
    private final float[] v = new float[N];
    /** Factor applied to dimensional keys by {@link #set}. */
    private float powerScale = 1.0f;

    private AuraBodyParams() {}

    /** Seed every key from a legacy {@link AuraFlameParams}, storing the values raw. */
    public static AuraBodyParams from(AuraFlameParams f, float scale) {
        // Values go in through put, so scale is only recorded, not applied. from(f, 2) keeps
        // radius at f.radius(), and a later set(RADIUS, 1.5f) stores 3.0.
        AuraBodyParams p = new AuraBodyParams();
        p.powerScale = scale;
        p.put(Key.RADIUS, f.radius()); p.put(Key.HALF_HEIGHT, f.halfHeight()); p.put(Key.LOWER_HALF, f.lowerHalf());
        p.put(Key.CENTER_Y, f.centerY()); p.put(Key.AMP, f.amp()); p.put(Key.TIP, f.tip());
        p.put(Key.TOP_BOOST, f.topBoost()); p.put(Key.PEAKS, f.peaks()); p.put(Key.SHARP, f.sharp());
        p.put(Key.FREQ_Y, f.freqY()); p.put(Key.SPEED, f.speed()); p.put(Key.DETAIL, f.detail());
        p.put(Key.STREAK, f.streak()); p.put(Key.UP_DIR, f.upDir()); p.put(Key.SIDE_UP_DIR, f.sideUpDir());
        p.put(Key.TAPER, f.taper()); p.put(Key.POLE_CALM, f.poleCalm()); p.put(Key.CROWN_KNEE, f.crownKnee());
        p.put(Key.CROWN_SOFT, f.crownSoft()); p.put(Key.PEAK_WEIGHT, f.peakWeight()); p.put(Key.BOTTOM_RIM, f.bottomRim());
        p.put(Key.BASE_FADE_LO, f.baseFadeLo()); p.put(Key.BASE_FADE_HI, f.baseFadeHi()); p.put(Key.CEL, f.cel());
        p.put(Key.CEL_RIM, f.celRim()); p.put(Key.CEL_LIGHT, f.celLight()); p.put(Key.CEL_BODY, f.celBody());
        p.put(Key.ALPHA_CENTER, f.alphaCenter()); p.put(Key.ALPHA_EDGE, f.alphaEdge());
        p.put(Key.FRESNEL_POWER, f.fresnelPower()); p.put(Key.FRESNEL_DIVIS, f.fresnelDivis());
        p.put(Key.EMIT_BODY, f.emitBody()); p.put(Key.EMIT_EDGE, f.emitEdge()); p.put(Key.BLOOM, f.bloom());
        p.put(Key.BLOOM_BODY, f.bloomBody()); p.put(Key.OPACITY, f.opacity()); p.put(Key.CORE_WHITE, f.coreWhite());
        // Keys not written here (sway, breathe, cloud, depth, inflate, licks, flecks, peak_var,
        // teardrop, top_fill) stay at 0. Only band softness gets a non-zero default.
        p.put(Key.BAND_SOFT, 0.04f); // default band softness
        return p;
    }

    /**
     * The value array is copied, so edits to the copy leave this instance unchanged.
     */
    public AuraBodyParams copy() {
        AuraBodyParams out = new AuraBodyParams();
        System.arraycopy(v, 0, out.v, 0, N);
        out.powerScale = powerScale;
        return out;
    }

    public float get(Key k) { return v[k.ordinal()]; }
    /** Factor applied to dimensional values by {@link #set}. */
    public float powerScale() { return powerScale; }

    /** Raw store, no power scaling. */
    public void put(Key k, float value) { v[k.ordinal()] = value; }
    /** Store a value authored at scale 1: dimensional keys are multiplied by the power scale. */
    public void set(Key k, float value) { v[k.ordinal()] = k.dimensional ? value * powerScale : value; }
    /**
     * mul and add act on the stored value and ignore the power scale, whether or not the key is
     * dimensional.
     */
    public void mul(Key k, float f) { v[k.ordinal()] *= f; }
    public void add(Key k, float d) { v[k.ordinal()] += d; }
    public void clamp(Key k, float lo, float hi) { v[k.ordinal()] = Mth.clamp(v[k.ordinal()], lo, hi); }
}
