package com.beltatix.zenkai.client.aura.compose;

import com.beltatix.zenkai.client.aura.compose.component.AuraComponentConfig;
import com.beltatix.zenkai.client.aura.compose.component.ElectricityComponent;
import com.beltatix.zenkai.client.aura.compose.component.FlameSheetComponent;
import com.beltatix.zenkai.client.aura.compose.component.MoteComponent;
import com.beltatix.zenkai.client.aura.compose.component.ShellComponent;
import com.beltatix.zenkai.client.aura.compose.component.StrandComponent;
import com.beltatix.zenkai.client.aura.compose.component.TintSpec;
import com.beltatix.zenkai.client.aura.compose.component.WispComponent;
import com.beltatix.zenkai.client.aura.flame.AuraFlameTuning;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of the named aura families. Each family is the whole look: which body it uses, its
 * inner spec, the parameters that shape it, and the component visuals drawn over it.
 */
public final class AuraFamilies {

    /**
     * A LinkedHashMap keeps families in registration order, which ids() exposes. It is declared
     * above every family because static fields initialise top to bottom, and register() needs the
     * map to exist already.
     */
    private static final Map<String, AuraFamily> FAMILIES = new LinkedHashMap<>();

    /**
     * Parsed once at class load. It must stay above ELECTRIC_FLAME, or that family would be built
     * with a null tint.
     */
    private static final TintSpec ELECTRIC_BLUE = TintSpec.parse("#BFEFFF");

    /** Teardrop flame. The inner-flame knobs are read from {@link AuraFlameTuning} when the
     *  family is registered. */
    public static final AuraFamily FLAME = register(new AuraFamily("flame", AuraBodyKind.FLAME,
            new AuraInnerSpec(AuraInnerSpec.Mode.TWO_TONE, null,
                    AuraFlameTuning.get(AuraFlameTuning.Param.INNER_SCALE),
                    AuraFlameTuning.get(AuraFlameTuning.Param.INNER_AMP),
                    AuraFlameTuning.get(AuraFlameTuning.Param.INNER_ALPHA), 0.5f, 0.4f),
            AuraFamilies::tallTeardrop,
            List.of(strands(48), sparks()), "dust", "burst", AuraTrailSpec.FLAME));

    /** Tall, pointed needle flame sharing the flame's inner, strands and sparks. */
    public static final AuraFamily CANDLE = register(new AuraFamily("candle", AuraBodyKind.FLAME,
            FLAME.inner(), AuraFamilies::needleCandle,
            List.of(strands(48), sparks()), "dust", "burst", AuraTrailSpec.FLAME));

    /** Holy pillar: SOFT body, cloud noise, floating embers. */
    public static final AuraFamily DIVINE = register(new AuraFamily("divine", AuraBodyKind.SOFT,
            new AuraInnerSpec(AuraInnerSpec.Mode.ALWAYS, AuraBodyKind.SOFT, 0.72f, 0.5f, 3.0f, 0.4f, 0.3f),
            m -> {
                // set replaces the incoming value and mul scales it, so the mul keys here depend
                // on the base params. divine_radiance reuses this lambda, so edits here change
                // both families.
                m.set(AuraBodyParams.Key.PEAKS, 7.0f);
                m.set(AuraBodyParams.Key.SHARP, 0.0f);
                m.mul(AuraBodyParams.Key.FREQ_Y, 0.55f);
                m.mul(AuraBodyParams.Key.SPEED, 0.6f);
                m.set(AuraBodyParams.Key.DETAIL, 0.5f);
                m.mul(AuraBodyParams.Key.RADIUS, 1.05f);
                m.mul(AuraBodyParams.Key.AMP, 0.95f);
                m.set(AuraBodyParams.Key.TOP_BOOST, 0.4f);
                m.set(AuraBodyParams.Key.TIP, 0.55f);
                m.mul(AuraBodyParams.Key.TAPER, 0.55f);
                m.set(AuraBodyParams.Key.UP_DIR, 0.85f);
                m.set(AuraBodyParams.Key.SIDE_UP_DIR, 0.75f);
                m.set(AuraBodyParams.Key.SWAY, 0.1f);
                m.set(AuraBodyParams.Key.BREATHE, 0.025f);
                m.set(AuraBodyParams.Key.TONGUE_SHARP, 0.35f);
                m.set(AuraBodyParams.Key.CLOUD, 0.55f);
                m.set(AuraBodyParams.Key.BAND_SOFT, 0.045f);
                m.set(AuraBodyParams.Key.CEL_RIM, 0.78f);
                m.set(AuraBodyParams.Key.CEL_LIGHT, 0.5f);
                // Compounds on the base: 1.3 times whatever centre alpha the params already hold.
                m.mul(AuraBodyParams.Key.ALPHA_CENTER, 1.3f);
                m.mul(AuraBodyParams.Key.EMIT_EDGE, 0.9f);
            },
            List.of(embers()), "clean", "radiant", new AuraTrailSpec(0.75f, 0.10f, 0.5f, 0.5f, 0.7f, false, 16)));

    /** Radiant god-flame: flame inner + tall teardrop + flame sheets and divine embers. */
    public static final AuraFamily DIVINE_FLAME = register(new AuraFamily("divine_flame", AuraBodyKind.FLAME,
            FLAME.inner(), m -> {
        // Runs first so the lines below stack on the teardrop values. RADIUS ends at 0.9 × 1.25 ×
        // 1.1 ≈ 1.24 of base.
        tallTeardrop(m);
        m.mul(AuraBodyParams.Key.RADIUS, 1.1f);
        // The outer body is fully transparent; the visible fire comes from the inner core.
        m.mul(AuraBodyParams.Key.OPACITY, 0f);
        // Any later mul keeps the zero opacity above; only a set could bring it back.
        m.mul(AuraBodyParams.Key.HALF_HEIGHT, 0.55f);
        m.mul(AuraBodyParams.Key.SPEED, 0.45f); // slow, sustained pillar rise — not frantic
        // Compounds with needleCandle's 0.7: edge emission ends at 0.42 of base.
        m.mul(AuraBodyParams.Key.EMIT_EDGE, 0.6f);
    }, List.of(sheets(20), divineEmbers(MoteComponent.Tint.OUTER, 11f),
            // A second ember stream tinted with the inner colour.
            divineEmbers(MoteComponent.Tint.INNER, 7f)),
            "clean", "radiant", new AuraTrailSpec(0.55f, 0.30f, 0.55f, 0.4f, 0.5f, false, 18)));

    /** Levitation pillar: SOFT body + radiance sheets/cubes/glints. */
    public static final AuraFamily DIVINE_RADIANCE = register(new AuraFamily("divine_radiance", AuraBodyKind.SOFT,
            DIVINE.inner(), m -> {
        // DIVINE's lambda is fetched when this lambda runs, and DIVINE is declared above. The muls
        // below stack on it: RADIUS 1.05 × 0.9 = 0.945.
        DIVINE.shape().accept(m);
        // Scales whatever opacity the base params hold. DIVINE's shape never changes opacity.
        m.mul(AuraBodyParams.Key.OPACITY, 0.55f);
        m.mul(AuraBodyParams.Key.RADIUS, 0.9f);
        m.mul(AuraBodyParams.Key.HALF_HEIGHT, 0.6f);
    }, List.of(radianceSheets(16), cubes(11f, MoteComponent.Tint.HOT),
            cubes(6f, MoteComponent.Tint.WHITE), glints()),
            "levitate", "radiant", new AuraTrailSpec(0.55f, 0.30f, 0.55f, 0.4f, 0.5f, false, 18)));

    /** Heavy dark fog: DENSE body, slow smoke, sink wisps. */
    public static final AuraFamily DARK_DENSE = register(new AuraFamily("dark_dense", AuraBodyKind.DENSE,
            new AuraInnerSpec(AuraInnerSpec.Mode.TWO_TONE, AuraBodyKind.DENSE, 0.7f, 0.8f, 1.3f, 0.5f, 0.5f),
            m -> {
                // Heavy, smooth, bottom-weighted smoke — not flame.
                m.set(AuraBodyParams.Key.PEAKS, 4.0f);
                // Only RADIUS, HALF_HEIGHT, LOWER_HALF and BLOOM are scaled from the base; every
                // other key here is absolute.
                m.mul(AuraBodyParams.Key.RADIUS, 1.1f);
                m.mul(AuraBodyParams.Key.HALF_HEIGHT, 0.82f);
                m.mul(AuraBodyParams.Key.LOWER_HALF, 0.9f);   // mild bottom weight
                m.set(AuraBodyParams.Key.AMP, 0.38f);
                m.set(AuraBodyParams.Key.TIP, 0.25f);
                m.set(AuraBodyParams.Key.TAPER, 0.12f);
                // An absolute speed, unlike DIVINE's relative 0.6×, so changes to the base speed
                // don't reach this family.
                m.set(AuraBodyParams.Key.SPEED, 0.55f);
                m.set(AuraBodyParams.Key.DETAIL, 0.7f);
                m.set(AuraBodyParams.Key.UP_DIR, 0.25f);
                m.set(AuraBodyParams.Key.BREATHE, 0.03f);
                m.set(AuraBodyParams.Key.CLOUD, 0.8f);        // billowy fog
                m.set(AuraBodyParams.Key.DEPTH, 0.6f);        // depth-fade so it doesn't read hard
                m.set(AuraBodyParams.Key.ALPHA_CENTER, 0.3f); // airy, not a solid block of paint
                m.set(AuraBodyParams.Key.ALPHA_EDGE, 0.9f);
                m.set(AuraBodyParams.Key.CEL_RIM, 0.82f);
                m.set(AuraBodyParams.Key.CEL_LIGHT, 0.62f);
                m.set(AuraBodyParams.Key.CEL_BODY, 0.3f);
                m.set(AuraBodyParams.Key.EMIT_BODY, 0.0f);
                m.set(AuraBodyParams.Key.EMIT_EDGE, 0.3f);
                m.mul(AuraBodyParams.Key.BLOOM, 0.7f);
                m.set(AuraBodyParams.Key.FRESNEL_POWER, 2.4f);
            },
            List.of(drift(), new WispComponent.Config(WispComponent.Behavior.SINK, 2.5f,
                    new float[]{1.2f, 1.8f}, new float[]{0.12f, 0.18f}, new float[]{0.5f, 0.8f},
                    1.2f, 0.09f, TintSpec.OUTER, 0.6f, 0.0f)),
            "pressure", "heavy", new AuraTrailSpec(0.95f, 0.15f, 0.2f, 0.65f, 0.5f, true, 16)));

    /** Fork lightning: FLAME body, strands/sparks + electricity forks. */
    public static final AuraFamily ELECTRIC_FLAME = register(new AuraFamily("electric_flame", AuraBodyKind.FLAME,
            FLAME.inner(), m -> {
        // Must come first; the muls below compound on needleCandle's values.
        tallTeardrop(m);
        // PEAKS was set to 26 by needleCandle, so this gives 29.9 peaks.
        m.mul(AuraBodyParams.Key.PEAKS, 1.15f);          // dense, spiky fire
        m.set(AuraBodyParams.Key.SHARP, 1.0f);           // peaks stay forked
        // Fast, aggressive, flickering energy.
        m.mul(AuraBodyParams.Key.SPEED, 1.45f);
        m.mul(AuraBodyParams.Key.DETAIL, 1.4f);
        // 1.5 × 1.3: streaks end at 1.95 of base.
        m.mul(AuraBodyParams.Key.STREAK, 1.3f);
        // 1.25 × 1.15 ≈ 1.44 of base amplitude.
        m.mul(AuraBodyParams.Key.AMP, 1.15f);
        // 1.3 × 1.2 = 1.56 of base tip.
        m.mul(AuraBodyParams.Key.TIP, 1.2f);
        // Same compounding as TIP: 1.3 × 1.2 = 1.56.
        m.mul(AuraBodyParams.Key.TOP_BOOST, 1.2f);
    }, List.of(strands(56), sparks(14f),
            new ElectricityComponent.Config(7f, 8, 1, new float[]{0.6f, 1.3f}, 0.035f,
                    new float[]{0.08f, 0.2f}, ElectricityComponent.Attach.MIXED, ELECTRIC_BLUE, TintSpec.WHITE,
                    1.0f, 0.3f, 22f, 1.0f)),
            "aggressive", "electric_burst",
            new AuraTrailSpec(0.85f, 0.45f, 0.0f, 0.6f, 0.95f, false, 18)));

    /** Violent: flame shell, electricity, sparks. */
    public static final AuraFamily WILD = register(new AuraFamily("wild", AuraBodyKind.FLAME,
            FLAME.inner(), m -> {
        // Starts from the base params without the needle/teardrop helpers, so only the keys listed
        // here differ from the defaults.
        m.mul(AuraBodyParams.Key.RADIUS, 1.0f);
        m.mul(AuraBodyParams.Key.AMP, 1.05f);
        m.set(AuraBodyParams.Key.SIDE_UP_DIR, 0.2f);
        m.set(AuraBodyParams.Key.UP_DIR, 0.5f);
        m.set(AuraBodyParams.Key.TAPER, 0.0f);
        // Hold a wide shoulder that concentrates the peaks into a fierce crown, then drop the body
        // fast: an explosive silhouette instead of a uniform sine dome.
        m.set(AuraBodyParams.Key.CROWN_KNEE, 1.4f);
        m.set(AuraBodyParams.Key.CROWN_SOFT, 0.85f);
        m.mul(AuraBodyParams.Key.TOP_BOOST, 1.3f);
        // Slightly faster too, so the violent crackle reads at a glance.
        m.mul(AuraBodyParams.Key.SPEED, 1.3f);
        m.mul(AuraBodyParams.Key.DETAIL, 1.5f);
        // Much calmer poles than the teardrop families' 0.3.
        m.set(AuraBodyParams.Key.POLE_CALM, 0.9f);
    }, List.of(new ShellComponent.Config(AuraBodyKind.FLAME, 1.05f, 0.8f, 0.35f, TintSpec.OUTER,
                    ShellComponent.Pulse.SINE, 0.9f, 0.06f,
                    Map.of(
                            AuraBodyParams.Key.SIDE_UP_DIR, 0.08f,
                            AuraBodyParams.Key.UP_DIR, 0.4f,
                            AuraBodyParams.Key.TAPER, 0.0f,
                            AuraBodyParams.Key.PEAKS, 12.0f,
                            AuraBodyParams.Key.SHARP, 0.6f
                    ), Map.of()),
            new ElectricityComponent.Config(9f, 10, 2, new float[]{0.4f, 0.9f}, 0.03f,
                    new float[]{0.1f, 0.25f}, ElectricityComponent.Attach.BODY,
                    TintSpec.INNER, TintSpec.WHITE, 1.0f, 0.32f, 18f, 1.0f),
            sparks(12f)),
            "pressure", "violent", new AuraTrailSpec(1.0f, 0.5f, 0.0f, 0.55f, 0.85f, false, 20)));

    /** Flowing: FLOW body with fountain licks, a soft shell fringe, flowing wisps, glints and
     *  quiet motes. */
    public static final AuraFamily FLOWING = register(new AuraFamily("flowing", AuraBodyKind.FLOW,
            AuraInnerSpec.NONE, m -> {
    // Every key here is set, never multiplied, so this body ignores the incoming values for these
    // keys. It has no inner spec.
    m.set(AuraBodyParams.Key.INFLATE, 0.7f);   // more complete surround
    m.set(AuraBodyParams.Key.AMP, 0.12f);      // a calm surface — licks are the motion
    m.set(AuraBodyParams.Key.LICKS, 1.0f);     // the vertical fountain is the shape
    m.set(AuraBodyParams.Key.SPEED, 0.9f);
    m.set(AuraBodyParams.Key.FLECKS, 0.8f);    // flowing fire, not smooth vapor
    m.set(AuraBodyParams.Key.BAND_SOFT, 0.06f);
    // Partial transparency: the body is a presence, never a solid shell — what's behind shows.
    m.set(AuraBodyParams.Key.ALPHA_CENTER, 0.12f);
    m.set(AuraBodyParams.Key.ALPHA_EDGE, 0.95f);
    m.set(AuraBodyParams.Key.CEL_RIM, 0.6f);
    m.set(AuraBodyParams.Key.CEL_LIGHT, 0.35f);
    m.set(AuraBodyParams.Key.EMIT_EDGE, 0.7f);   // self-lit silhouette
    m.set(AuraBodyParams.Key.FRESNEL_POWER, 1.6f); // soft inner haze
    m.set(AuraBodyParams.Key.FRESNEL_DIVIS, 0.8f); // + visible edge fringe
}, List.of(
    // Soft shell that forms the edge fringe.
    new ShellComponent.Config(AuraBodyKind.SOFT, 1.05f, 0.6f, 0.2f, TintSpec.OUTER,
            ShellComponent.Pulse.SINE, 0.5f, 0.03f,
            Map.of(
                    AuraBodyParams.Key.CLOUD, 0.9f,
                    AuraBodyParams.Key.SWAY, 0.05f,
                    AuraBodyParams.Key.PEAKS, 6.0f,
                    AuraBodyParams.Key.TONGUE_SHARP, 0.2f
            ), Map.of(AuraBodyParams.Key.SPEED, 0.6f)),
    new WispComponent.Config(WispComponent.Behavior.FLOW, 5f,
            new float[]{0.6f, 1.0f}, new float[]{0.03f, 0.05f}, new float[]{0.9f, 1.4f},
            3.0f, 0.06f, TintSpec.INNER, 0.7f, 0.8f),
    new MoteComponent.Config(MoteComponent.Behavior.GLINT, MoteComponent.Sprite.GLINT,
            6f, new float[]{0.4f, 0.8f}, new float[]{0.08f, 0.13f},
            new float[]{0.1f, 0.2f}, new float[]{0.3f, 0.8f}, new float[]{0.2f, 1.9f},
            MoteComponent.Tint.WHITE, new float[]{1, 1, 1}, 1.0f, 1.0f, 1.0f),
    new MoteComponent.Config(MoteComponent.Behavior.FLOAT, MoteComponent.Sprite.MOTE, 7f,
            new float[]{0.8f, 1.4f}, new float[]{0.025f, 0.04f}, new float[]{0.6f, 1.1f},
            new float[]{0.25f, 0.6f}, new float[]{0.0f, 1.6f},
            MoteComponent.Tint.INNER, new float[]{1, 1, 1}, 0.9f, 1.0f, 0.8f)),
            "clean", "calm_shift", new AuraTrailSpec(0.4f, 0.05f, 0.6f, 0.5f, 1.0f, false, 22)));

    /**
     * Tall, pointed candle flame. Tapered needle from a wide untapered shoulder, thin streaky
     * tongues, a bright inner core.
     */
    static void needleCandle(AuraBodyParams m) {
        // Shape: tall needle from a wide shoulder that concentrates the peaks into a flickering crown.
        m.mul(AuraBodyParams.Key.RADIUS, 0.9f);
        // The sets in this method can be overwritten by callers; the muls compound with anything
        // applied after them.
        m.mul(AuraBodyParams.Key.LOWER_HALF, 0.85f);
        // Keep LO below HI: the fade band here runs from −0.95 up to −0.6.
        m.set(AuraBodyParams.Key.BASE_FADE_LO, -0.95f);   // stays wide nearly to the base
        m.set(AuraBodyParams.Key.BASE_FADE_HI, -0.6f);
        // Free height + strong top bias, and THIN streaks (FREQ_Y mainly stretches tongues tall).
        m.set(AuraBodyParams.Key.PEAKS, 26.0f);
        m.set(AuraBodyParams.Key.PEAK_VAR, 0.6f);
        m.mul(AuraBodyParams.Key.FREQ_Y, 0.35f);
        // Punchy licking peaks, driven by the crown shoulder and held sharp — candle flames are
        // forked, not puffed.
        m.mul(AuraBodyParams.Key.AMP, 1.25f);
        m.mul(AuraBodyParams.Key.TOP_BOOST, 1.3f);
        m.set(AuraBodyParams.Key.CROWN_KNEE, 1.15f);      // start narrowing just above the waist
        m.set(AuraBodyParams.Key.CROWN_SOFT, 0.65f);
        m.mul(AuraBodyParams.Key.TIP, 1.3f);
        m.mul(AuraBodyParams.Key.STREAK, 1.5f);
        // Emissive: near-opaque bright core, thin edge.
        m.mul(AuraBodyParams.Key.ALPHA_CENTER, 1.3f);
        m.set(AuraBodyParams.Key.PEAK_WEIGHT, 0.15f);
        m.set(AuraBodyParams.Key.CEL_RIM, 0.9f);
        m.mul(AuraBodyParams.Key.EMIT_EDGE, 0.7f);
        m.mul(AuraBodyParams.Key.BLOOM, 0.6f);
    }

    /**
     * One tall, pointed, teardrop flame — no middle gap, no inverse taper: a single source that
     * narrows into one peak. Built on {@link #needleCandle} and shared by several flame families.
     */
    static void tallTeardrop(AuraBodyParams m) {
        // Must run before the lines below, which overwrite its CROWN_KNEE (1.15 → 3.0), CROWN_SOFT
        // (0.65 → 1.0) and base fade. Its muls still compound: RADIUS 0.9 × 1.25 = 1.125.
        needleCandle(m);
        m.set(AuraBodyParams.Key.TEARDROP, 1.0f);   // kill the mid-height gap
        m.mul(AuraBodyParams.Key.RADIUS, 1.25f);    // a touch wider — a single-source silhouette
        m.set(AuraBodyParams.Key.TAPER, 0.0f);      // the needle made this a piercing wedge;
        m.set(AuraBodyParams.Key.CROWN_KNEE, 3.0f); // one wide body, narrowing to one peak —
        m.set(AuraBodyParams.Key.CROWN_SOFT, 1.0f); // the teardrop the density falloff shapes
        m.set(AuraBodyParams.Key.POLE_CALM, 0.3f);        // let it drift flames off the height
        // Flatten to a gradient volume up the whole taper + strand the forks into bright slivers.
        m.set(AuraBodyParams.Key.BASE_FADE_LO, -0.75f);
        m.set(AuraBodyParams.Key.BASE_FADE_HI, -0.3f);
        // Net centre alpha after needleCandle's 1.3×: 0.65 of base.
        m.mul(AuraBodyParams.Key.ALPHA_CENTER, 0.5f);
        // Round the taper tip into a blunt cap instead of a needle point.
        m.set(AuraBodyParams.Key.TOP_FILL, 1.0f);
    }

    /**
     * Returns its argument so it can serve as a field initialiser.
     */
    private static AuraFamily register(AuraFamily family) {
        // A duplicate id replaces the earlier entry in the map, but the earlier constant still
        // points at its own object.
        FAMILIES.put(family.id(), family);
        return family;
    }

    @Nullable
    public static AuraFamily get(String id) {
        // Strips one leading "zenkai:" only: "zenkai:flame" finds "flame", but
        // "zenkai:zenkai:flame" looks up "zenkai:flame" and returns null. A null id throws, since
        // startsWith is called on it. Unknown ids return null.
        return FAMILIES.get(id.startsWith("zenkai:") ? id.substring("zenkai:".length()) : id);
    }

    public static Set<String> ids() {
        // A live view of the map's keys, in registration order, not a copy.
        return FAMILIES.keySet();
    }

    /**
     * Static registry only; never instantiated.
     */
    private AuraFamilies() {}

    // Shared component builders (reused across families).

    private static AuraComponentConfig sparks() {
        // Default rate for FLAME and CANDLE. ELECTRIC_FLAME passes 14 and WILD passes 12.
        return sparks(10f);
    }

    /**
     * Each call builds a fresh config and fresh arrays, so families never share a mutable range
     * array. maxCount is 48 for FLAME and CANDLE, 56 for ELECTRIC_FLAME.
     */
    private static AuraComponentConfig strands(int maxCount) {
        return new StrandComponent.Config(maxCount, new float[]{0.25f, 0.6f},
                new float[]{0f, 1.55f}, new float[]{0.45f, 1.15f},
                0.07f, 0.32f, new float[]{0.25f, 0.55f},
                0.6f, 14, new float[]{0.5f, 1.1f}, TintSpec.OUTER, TintSpec.OUTER, 0.8f, 0.45f);
    }

    /**
     * Used by DIVINE_FLAME with 20 sheets.
     */
    private static AuraComponentConfig sheets(int maxCount) {
        return new FlameSheetComponent.Config(maxCount, new float[]{0.33f, 0.65f},
                new float[]{0.8f, 1.2f}, new float[]{3.0f, 3.8f},
                -0.6f, new float[]{4.0f, 7.0f}, 0.12f,
                FlameSheetComponent.Mode.FLAME, TintSpec.INNER, TintSpec.OUTER,
                0.9f, 0.5f, 0.6f, 0.82f, false);
    }

    /**
     * Same mode and tints as sheets(), but with narrower, shorter ranges. Used by DIVINE_RADIANCE
     * with 16.
     */
    private static AuraComponentConfig radianceSheets(int maxCount) {
        return new FlameSheetComponent.Config(maxCount, new float[]{0.28f, 0.5f},
                new float[]{0.6f, 0.95f}, new float[]{2.6f, 3.3f},
                -0.4f, new float[]{5.0f, 8.0f}, 0.25f,
                FlameSheetComponent.Mode.FLAME, TintSpec.INNER, TintSpec.OUTER,
                0.9f, 0.6f, 0.6f, 0.82f, false);
    }

    /**
     * Only rate and tint vary. DIVINE_RADIANCE uses a HOT stream at 11 and a WHITE one at 6.
     */
    private static AuraComponentConfig cubes(float rate, MoteComponent.Tint tint) {
        return new MoteComponent.Config(MoteComponent.Behavior.FLOAT, MoteComponent.Sprite.CUBE,
                rate, new float[]{1.4f, 2.4f}, new float[]{0.07f, 0.12f},
                new float[]{0.25f, 0.55f}, new float[]{0.45f, 1.0f}, new float[]{0.2f, 2.8f},
                tint, new float[]{1, 1, 1}, 1.0f, 1.0f, 0.9f);
    }

    /**
     * Like FLOWING's inline glint config, but with rate 5 instead of 6 and a smaller size range.
     */
    private static AuraComponentConfig glints() {
        return new MoteComponent.Config(MoteComponent.Behavior.GLINT, MoteComponent.Sprite.GLINT,
                5f, new float[]{0.4f, 0.8f}, new float[]{0.07f, 0.11f},
                new float[]{0.1f, 0.2f}, new float[]{0.3f, 0.8f}, new float[]{0.2f, 2.2f},
                MoteComponent.Tint.WHITE, new float[]{1, 1, 1}, 1.0f, 1.0f, 0.9f);
    }

    // Fast-rising spark motes.
    private static AuraComponentConfig sparks(float rate) {
        return new MoteComponent.Config(MoteComponent.Behavior.RISE, MoteComponent.Sprite.SPARK,
                rate, new float[]{0.3f, 0.55f}, new float[]{0.05f, 0.08f},
                new float[]{2.5f, 4.0f}, new float[]{0.25f, 0.7f}, new float[]{0.1f, 1.6f},
                MoteComponent.Tint.HOT, new float[]{1, 1, 1}, 1.0f, 5.0f, 0.8f);
    }

    /**
     * FLOAT behaviour, used by DIVINE; divineEmbers uses EMBER behaviour instead.
     */
    private static AuraComponentConfig embers() {
        return new MoteComponent.Config(MoteComponent.Behavior.FLOAT, MoteComponent.Sprite.EMBER,
                8f, new float[]{1.2f, 2.0f}, new float[]{0.07f, 0.1f},
                new float[]{0.5f, 0.9f}, new float[]{0.35f, 0.9f}, new float[]{0.1f, 1.9f},
                MoteComponent.Tint.HOT, new float[]{1, 1, 1}, 1.0f, 1.0f, 0.9f);
    }

    /**
     * DIVINE_FLAME calls this twice, OUTER at 11 and INNER at 7, for two ember streams.
     */
    private static AuraComponentConfig divineEmbers(MoteComponent.Tint tint, float rate) {
        // The otherworldly rain: small, faint embers that read as light, not specks.
        return new MoteComponent.Config(MoteComponent.Behavior.EMBER, MoteComponent.Sprite.EMBER,
                rate, new float[]{1.2f, 1.5f}, new float[]{0.1f, 0.16f},
                new float[]{0.9f, 1.3f}, new float[]{0.0f, 0.5f}, new float[]{0.4f, 2.2f},
                tint, new float[]{1, 1, 1}, 1.0f, 1.0f, 0.9f);
    }

    /**
     * Used by DARK_DENSE alongside its SINK wisps.
     */
    private static AuraComponentConfig drift() {
        return new MoteComponent.Config(MoteComponent.Behavior.DRIFT, MoteComponent.Sprite.MOTE,
                5f, new float[]{1.6f, 2.6f}, new float[]{0.12f, 0.2f},
                new float[]{0.25f, 0.45f}, new float[]{0.5f, 1.0f}, new float[]{0.2f, 1.7f},
                MoteComponent.Tint.OUTER, new float[]{1, 1, 1}, 0.55f, 1.0f, 0.0f);
    }
}
