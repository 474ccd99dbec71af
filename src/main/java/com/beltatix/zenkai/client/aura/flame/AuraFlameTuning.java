package com.beltatix.zenkai.client.aura.flame;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Runtime-adjustable flame parameters: baked defaults below, with live
 * overrides set through {@link #set} and cleared by {@link #reset}.
 * {@link AuraFlameParams} reads its tuned values through {@link #get}.
 */
public final class AuraFlameTuning {

    private AuraFlameTuning() {}

    /** Every runtime-adjustable flame value, with its baked default. */
    public enum Param {
        /**
         * Keys are lowercase and unique; byKey returns the first match.
         */
        RADIUS("radius", 0.62f),
        HALF_HEIGHT("half_height", 1.7f),
        LOWER_HALF("lower_half", 1.2f),
        CENTER_Y("center_y", 0.5f),
        BASE_FADE_LO("base_fade_lo", -0.95f),
        BASE_FADE_HI("base_fade_hi", -0.55f),
        AMP("amp", 0.45f),
        TOP_BOOST("top_boost", 0.5f),
        PEAKS("peaks", 18.0f),
        FREQ_Y("freq_y", 2.2f),
        SPEED("speed", 0.9f),
        DETAIL("detail", 0.35f),
        STREAK("streak", 0.45f),
        UP_DIR("up_dir", 0.8f),
        TAPER("taper", 0.55f),
        TIP("tip", 0.4f),
        SIDE_UP_DIR("side_up_dir", 0.9f),
        CROWN_KNEE("crown_knee", 1.0f),
        CROWN_SOFT("crown_soft", 0.5f),
        PEAK_WEIGHT("peak_weight", 0.3f),
        BOTTOM_RIM("bottom_rim", 0.4f),
        POLE_CALM("pole_calm", 0.75f),
        SIZE("size", 1.35f),
        POWER_GROWTH("power_growth", 0.4f),
        CEL("cel", 1.0f),
        CEL_RIM("cel_rim", 0.8f),
        CEL_LIGHT("cel_light", 0.55f),
        CEL_BODY("cel_body", 0.28f),

        ALPHA_CENTER("alpha_center", 0.10f),
        ALPHA_EDGE("alpha_edge", 0.85f),
        FRESNEL_POWER("fresnel_power", 2.0f),
        FRESNEL_DIVIS("fresnel_divis", 0.8f),
        EMIT_BODY("emit_body", 0.10f),
        EMIT_EDGE("emit_edge", 0.35f),
        BLOOM("bloom", 0.35f),
        BLOOM_BODY("bloom_body", 0.25f),

        /**
         * HOT_MIX is clamped to 0..1 where read, and SATURATION is floored at 0.
         */
        HOT_MIX("hot_mix", 0.35f),
        SATURATION("saturation", 1.40f),

        INNER_SCALE("inner_scale", 0.8f),
        INNER_AMP("inner_amp", 0.35f),
        INNER_ALPHA("inner_alpha", 2.2f),
        // Weight of the profile on the flame; clamped to 0..3 where used.
        PROFILE_MIX("profile_mix", 1.0f),

        FADE_IN("fade_in", 0.8f),
        FADE_OUT("fade_out", 0.6f);

        public final String key;
        public final float def;

        Param(String key, float def) {
            this.key = key;
            this.def = def;
        }

        /** Lookup by key, or null when unknown. */
        public static Param byKey(String key) {
            // Lowercasing with Locale.ROOT makes lookup case-insensitive under any default locale.
            // A null key throws NullPointerException.
            String k = key.toLowerCase(Locale.ROOT);
            for (Param p : values()) {
                if (p.key.equals(k)) return p;
            }
            return null;
        }
    }

    /**
     * An absent entry means the baked default applies.
     */
    private static final Map<Param, Float> OVERRIDES = new EnumMap<>(Param.class);

    public static float get(Param p) {
        Float v = OVERRIDES.get(p);
        return v != null ? v : p.def;
    }

    public static void set(Param p, float value) {
        // No range check is done here; only some readers clamp.
        OVERRIDES.put(p, value);
    }

    /** Restore every value to its baked default. */
    public static void reset() {
        OVERRIDES.clear();
    }

    /**
     * This is true even when the override equals the default.
     */
    public static boolean isOverridden(Param p) {
        return OVERRIDES.containsKey(p);
    }
}
