package com.beltatix.zenkai.feature.race.hair.strand;

import com.beltatix.zenkai.feature.race.hair.CustomHairLibrary;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Shared resolver for dynamic strand-hair codes, behind every {@code zenkai_custom_hair} model id.
 *
 * <p>Two id shapes are understood, both prefixed by the code's library id:
 * <ul>
 *   <li>{@code <code>/<form>} - one form;</li>
 *   <li>{@code <code>/<from>_to_<to>_<step>} - a blend between two forms, the numeric step baked into the id so
 *       only one of {@link #BLEND_STEPS} pre-baked positions can be selected.</li>
 * </ul>
 *
 * <p>Decoding is memoised per code, and palettes are memoised per model id, so repeated calls are cheap. A code that
 * cannot be decoded, or an id that cannot be resolved, is reported as {@code null}.</p>
 *
 * @see CustomHairLibrary
 * @see HairFormVariants
 */
public final class CustomHairCodes {

    /** The namespace every custom-hair id lives under. */
    public static final String MODEL_NAMESPACE = "zenkai_custom_hair";

    /** At most this many decoded codes are memoised; the least recently used one falls off once full. */
    private static final int MAX_CACHED = 64;

    // Store both the decoded variants and the colour probe produced in the same parse, so callers do not
    // have to parse the same code twice.
    private record Decoded(String code, @org.jetbrains.annotations.Nullable StrandSet.Variants variants, boolean colors) {}

    /**
     * Access order (the true flag) makes every get() count as a use, so eviction drops the least
     * recently used code. Because get() also reorders the map, every read sits in a synchronized
     * method.
     */
    private static final java.util.Map<String, Decoded> CACHE = new java.util.LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(java.util.Map.Entry<String, Decoded> eldest) {
            // This runs after each put, so the map holds at most MAX_CACHED entries.
            return size() > MAX_CACHED;
        }
    };

    /** Memoised palettes per model id; the least recently used one falls off past 256 entries. */
    private static final java.util.Map<ResourceLocation, StrandColors.Palette> PALETTES = new java.util.LinkedHashMap<>(16, 0.75f, true) {
        @Override protected boolean removeEldestEntry(java.util.Map.Entry<ResourceLocation, StrandColors.Palette> eldest) {
            return size() > 256;
        }
    };

    /** Number of pre-baked blend positions between two forms. */
    public static final int BLEND_STEPS = 24;

    private static final String BLEND_SEPARATOR = "_to_";

    private CustomHairCodes() {}

    // ---- decoding ---------------------------------------------------------------------------------------------

    /**
     * The decoded variants for {@code code}, or {@code null} if the code cannot be decoded. Memoised, so repeated
     * calls cost a hash lookup.
     */
    public static synchronized @org.jetbrains.annotations.Nullable StrandSet.Variants variants(String code) {
        // The cache is keyed by the library id, not the raw code text. Two codes with the same id
        // share one entry.
        String id = CustomHairLibrary.idOf(code);
        Decoded d = CACHE.get(id);
        if (d == null) {
            StrandSet.Variants v;
            try {
                // A failed decode is cached as null variants, so an undecodable code is parsed
                // only once until it is evicted.
                v = HairCodes.decode(code).variants();
            } catch (HairCodeException | RuntimeException e) {
                v = null;                             // undecodable; cached as having no variants
            }
            d = new Decoded(code, v, v != null && StrandColors.hasColors(v));
            CACHE.put(id, d);
        }
        return d.variants();
    }

    // ---- baked colours ----------------------------------------------------------------------------------------

    /** Does the saved code carry per-strand colours? */
    public static synchronized boolean hasColors(String code) {
        // Both methods lock the same class monitor, so the entry just stored cannot be evicted
        // before the lookup below.
        variants(code);                               // decode (and cache) once; the flag is in the record
        Decoded d = CACHE.get(CustomHairLibrary.idOf(code));
        return d != null && d.colors();
    }

    /** The colours of the strands a model id resolves to, memoised. Built lazily on first request. */
    public static synchronized @org.jetbrains.annotations.Nullable StrandColors.Palette palette(
            @org.jetbrains.annotations.Nullable ResourceLocation model) {
        if (model == null) return null;
        StrandColors.Palette p = PALETTES.get(model);
        if (p != null) return p;
        // This only resolves codes already in the decode cache. A null here is not cached, so a
        // later call retries once the code has been decoded.
        StrandSet set = strandsFor(model);
        if (set == null) return null;
        p = StrandColors.of(set);
        PALETTES.put(model, p);
        return p;
    }

    /** The model id selected at a fixed form (equal {@code from}/{@code to}, full blend). */
    public static @org.jetbrains.annotations.Nullable ResourceLocation model(String code, @org.jetbrains.annotations.Nullable ResourceLocation formId) {
        // Equal forms give a == b, so this always returns the single-form id.
        return model(code, formId, formId, 1.0f);
    }

    // ---- id -> selection --------------------------------------------------------------------------------------

    /**
     * The pre-baked model id for the hair between {@code from} and {@code to} at blend position {@code t} in [0,1].
     * Equal forms, or a step of 0, give the {@code from} form; a full step gives the {@code to} form. {@code t} is
     * snapped to {@link #BLEND_STEPS} positions, so the id is fixed for any one position.
     */
    public static @org.jetbrains.annotations.Nullable ResourceLocation model(String code,
            @org.jetbrains.annotations.Nullable ResourceLocation from, @org.jetbrains.annotations.Nullable ResourceLocation to, float t) {
        StrandSet.Variants v = variants(code);
        if (v == null) return null;                   // undecodable

        HairFormVariants.Variant a = HairFormVariants.available(v, HairFormVariants.wanted(from));
        HairFormVariants.Variant b = HairFormVariants.available(v, HairFormVariants.wanted(to));
        // For example, t = 0.02 gives step 0 and form a, t = 0.98 gives step 24 and form b, and t
        // = 0.5 gives "<id>/<a>_to_<b>_12".
        int step = blendStep(t);
        String id = CustomHairLibrary.idOf(code) + "/";

        // The comparison is on the resolved variants, so two different requested forms that
        // resolve to the same variant also give a plain id.
        if (a == b || step <= 0) return id(id + name(a));     // same form, or no blend: plain single state
        if (step >= BLEND_STEPS) return id(id + name(b));     // fully blended
        // This literal must match BLEND_SEPARATOR, which strandsFor splits on.
        return id(id + name(a) + "_to_" + name(b) + "_" + step);
    }

    /** The quantised blend position for {@code t}: 0 = pure form {@code a}, {@link #BLEND_STEPS} = pure form {@code b}. */
    public static int blendStep(float t) {
        // A NaN t passes through both clamps and rounds to 0, so it selects form a.
        return Math.round(Math.max(0f, Math.min(1f, t)) * BLEND_STEPS);
    }

    public static boolean isBlend(ResourceLocation model) {
        return MODEL_NAMESPACE.equals(model.getNamespace()) && model.getPath().contains(BLEND_SEPARATOR);
    }

    private static String name(HairFormVariants.Variant v) {
        // Locale.ROOT keeps the case mapping the same on every system default locale. variant()
        // relies on this to map names back.
        return v.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Resolve a custom-hair model id back to its [[StrandSet]], or {@code null} if it cannot be resolved. Handles
     * both id shapes this class documents:
     *
     * <ul>
     *   <li>{@code <code>/<form>} -- one form;
     *   <li>{@code <code>/<a>_to_<b>_<step>} -- a blend, re-derived through [[StrandBlend]] at that step.
     * </ul>
     *
     * <p>Only codes already decoded through {@link #variants} are resolved. A malformed id is converted to
     * {@code null} instead of throwing.</p>
     */
    public static synchronized @org.jetbrains.annotations.Nullable StrandSet strandsFor(ResourceLocation model) {
        if (!MODEL_NAMESPACE.equals(model.getNamespace())) return null;
        String path = model.getPath();
        int slash = path.indexOf('/');
        if (slash < 0) return null;
        // The part before the first slash is the library id used as the cache key. Nothing is
        // decoded here.
        Decoded d = CACHE.get(path.substring(0, slash));
        if (d == null || d.variants() == null) return null;

        String rest = path.substring(slash + 1);
        try {
            int sep = rest.indexOf(BLEND_SEPARATOR);
            if (sep < 0) return HairFormVariants.get(d.variants(), variant(rest));

            String tail = rest.substring(sep + BLEND_SEPARATOR.length());
            // The last underscore separates the step, so a form name with underscores stays whole.
            // For example, tail "ssj2_12" gives name "ssj2" and step 12.
            int us = tail.lastIndexOf('_');
            StrandSet a = HairFormVariants.get(d.variants(), variant(rest.substring(0, sep)));
            // With no underscore, us is -1 and substring throws. That exception, an unknown enum
            // name and a non-numeric step all end in the catch below.
            StrandSet b = HairFormVariants.get(d.variants(), variant(tail.substring(0, us)));
            int step = Integer.parseInt(tail.substring(us + 1));
            if (a == null || b == null) return null;
            // For example, step 12 blends at 12 / 24 = 0.5.
            return StrandBlend.blend(a, b, step / (float) BLEND_STEPS);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return null;
        }
    }

    private static HairFormVariants.Variant variant(String name) {
        return HairFormVariants.Variant.valueOf(name.toUpperCase(Locale.ROOT));
    }

    private static net.minecraft.resources.ResourceLocation id(String path) {
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(MODEL_NAMESPACE, path);
    }
}
