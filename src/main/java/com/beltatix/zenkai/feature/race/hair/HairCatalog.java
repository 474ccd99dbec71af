package com.beltatix.zenkai.feature.race.hair;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormDef;
import com.beltatix.zenkai.feature.player.PlayerVisualAttachment;
import com.beltatix.zenkai.feature.race.HairCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Global registry of {@link HairStyleDef}s, populated from datapacks (see {@link HairCatalogManager}).
 *
 * <p>The map is empty until it is first filled.
 */
public final class HairCatalog {
    private HairCatalog() {}

    /**
     * Styles are ordered by sort value, then by id text, so equal sort values still give a fixed
     * order.
     */
    private static final Comparator<HairStyleDef> ORDER =
            Comparator.comparingInt(HairStyleDef::sort).thenComparing(d -> d.id().toString());

    /**
     * Each field always holds an immutable map, so readers see a whole old or whole new map.
     * replaceAll writes the two fields one after the other.
     */
    private static volatile Map<ResourceLocation, HairStyleDef> styles = Map.of();

    private static volatile Map<ResourceLocation, HairFolderDef> folders = Map.of();

    /**
     * Replaces the catalog with copies of the given styles and pack folders.
     */
    public static void replaceAll(Map<ResourceLocation, HairStyleDef> newStyles,
                                  Map<ResourceLocation, HairFolderDef> newFolders) {
        // Map.copyOf rejects null keys and values, and later changes to the caller's maps do not
        // reach the catalog.
        styles = Map.copyOf(newStyles);
        folders = Map.copyOf(newFolders);
    }

    @Nullable
    public static HairFolderDef folder(@Nullable ResourceLocation id) {
        return id == null ? null : folders.get(id);
    }

    /** Every pack folder. */
    public static Collection<HairFolderDef> allFolders() {
        return folders.values();
    }

    public static boolean isEmpty() {
        return styles.isEmpty();
    }

    /** Every loaded style, in no particular order. */
    public static Collection<HairStyleDef> all() {
        return styles.values();
    }

    @Nullable
    public static HairStyleDef get(@Nullable ResourceLocation id) {
        return id == null ? null : styles.get(id);
    }

    /** Styles the player may pick from the wardrobe for their race, in display order. */
    public static List<HairStyleDef> options(Race race) {
        List<HairStyleDef> out = new ArrayList<>();
        for (HairStyleDef d : styles.values()) {
            if (d.selectable() && d.allows(race)) out.add(d);
        }
        out.sort(ORDER);
        return out;
    }

    /** The wardrobe cycle for a race: empty first (default hair), then its selectable styles. */
    public static List<ResourceLocation> choices(Race race) {
        List<ResourceLocation> out = new ArrayList<>();
        // null stands for the race's default hair. An ArrayList is used because it accepts null.
        out.add(null);
        for (HairStyleDef d : options(race)) out.add(d.id());
        return out;
    }

    /** Whether {@code id} is a valid choice for the race ({@code null} always is). */
    public static boolean isAllowed(Race race, @Nullable ResourceLocation id) {
        if (id == null) return true;
        HairStyleDef d = get(id);
        return d != null && d.selectable() && d.allows(race);
    }

    /** Steps {@code dir} (+1/-1) through the race's choices, wrapping; unknown current -> first/last. */
    @Nullable
    public static ResourceLocation step(Race race, @Nullable ResourceLocation current, int dir) {
        List<ResourceLocation> choices = choices(race);
        // A null current is found at index 0. With choices [null, a, b], current b and +1 gives
        // floorMod(3, 3) = 0, which is null. Current null and -1 gives index 2, which is b.
        int idx = choices.indexOf(current);
        int next = idx < 0 ? (dir >= 0 ? 0 : choices.size() - 1)
                : Math.floorMod(idx + dir, choices.size());
        return choices.get(next);
    }

    /**
     * The style actually rendered: the chosen one, switched to its variant for the active form. When
     * it has none, the form's own hair style ({@link FormDef#hairStyle()}) is worn if it names a style;
     * otherwise, if it names another form, the chosen style's variant for that form is used.
     * {@code null} means no hair.
     */
    @Nullable
    public static HairStyleDef effectiveStyle(@Nullable ResourceLocation selected,
                                              @Nullable ResourceLocation formId, Race race) {
        HairStyleDef base = get(selected);
        // Only allows(race) is checked here, not selectable, so a style that is no longer
        // selectable still renders.
        if (base == null || !base.allows(race)) return null;

        HairStyleDef shown = get(base.styleForForm(formId));
        // The identity test works because get returns the same map instance for the same id.
        if (shown == null || shown == base) {
            // The style has no variant for the active form: fall back to the form's own hair style.
            if (formId != null) {
                FormDef fd = FormDef.get(formId);
                if (fd != null && !fd.hairStyle().isEmpty()) {
                    ResourceLocation rl = ResourceLocation.tryParse(fd.hairStyle());
                    HairStyleDef forced = rl == null ? null : get(rl);
                    if (forced != null) return forced;
                    // Not a style id: treat it as another form and use the chosen style's variant for it.
                    if (rl != null && !rl.equals(formId)) {
                        HairStyleDef like = get(base.styleForForm(rl));
                        if (like != null && like != base) return like;
                    }
                }
            }
            // Both branches give the chosen style itself.
            return shown != null ? shown : base;
        }
        return shown;
    }

    /** Tint of a style on a player, resolving the hair color mode against the active form. */
    public static int tintRgb(HairStyleDef style, int playerHairRgb, @Nullable FormDef form) {
        return switch (style.color()) {
            // The mask drops any alpha bits and keeps 24-bit RGB.
            case FIXED -> style.fixedRgb() & 0xFFFFFF;
            case HAIR -> form != null && form.tintsHair()
                    ? form.hairRgb() & 0xFFFFFF : playerHairRgb & 0xFFFFFF;
            // Other color modes render untinted, as white.
            default -> 0xFFFFFF;
        };
    }

    /** The race's default style, or {@code null} (no hair) when none of its options is its default. */
    @Nullable
    public static ResourceLocation defaultFor(Race race) {
        for (HairStyleDef d : options(race)) {
            // If several options are defaults, the first in display order wins.
            if (d.isDefaultFor(race)) return d.id();
        }
        return null;
    }

    /**
     * Fixes up the persisted choice when it is no longer valid for the race, falling back to the race's
     * default style (or none).
     *
     * <p>Returns whether the {@link PlayerVisualAttachment} changed, to sync.
     */
    public static boolean reconcile(Race race, PlayerVisualAttachment visual) {
        // Without this, an unloaded catalog would reset every player's style to none.
        if (isEmpty()) return false; // catalog not loaded yet -- never touch

        String raw = visual.getHairStyleId();
        ResourceLocation current = visual.getHairStyle();

        boolean valid;
        if (HairCode.isCustom(raw)) {
            // A custom style stays while the feature is enabled, it is in the library and the race has
            // any hair styles.
            valid = customAllowed(race, visual);
        } else {
            valid = isAllowed(race, current);
        }
        if (valid) return false;

        ResourceLocation fallback = defaultFor(race);

        // Already on the fallback: nothing to change. A custom style always has to be replaced.
        if (!HairCode.isCustom(raw) && Objects.equals(fallback, current)) return false;

        visual.setHairStyle(fallback);
        return true;
    }

    /**
     * Whether the worn custom style may stay: the feature is enabled, the style is in the library and
     * the race has hair styles.
     */
    public static boolean customAllowed(Race race, PlayerVisualAttachment visual) {
        // The config is read live, so turning the feature off invalidates worn custom styles at
        // the next reconcile.
        return ServerConfig.allowCustomHair()
                && visual.activeCustomHair() != null
                && !options(race).isEmpty();
    }
}
