/*
 * Builds one ModConfigSpec out of seven sections (aura, transformations, hud, sense, effects,
 * combat, seen) and wraps each value in a typed getter, turning percents into fractions and
 * doubles into floats. Static blocks and field initializers share one builder and run in the order
 * they are written, so push, define and pop calls interleave exactly as they appear. The three
 * string lists in the seen section are written back by the game; every change copies the list,
 * sets it and saves it at once. Adding an entry that is already present is a no-op.
 */
package com.beltatix.zenkai.config;

import com.beltatix.zenkai.client.aura.compose.LongTransformMode;
import com.beltatix.zenkai.client.aura.flame.AuraEngine;
import com.beltatix.zenkai.feature.combat.ParryTrigger;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config del cliente (zenkai-client.toml): efectos visuales, HUD y preferencias del jugador,
 * más lo que el cliente recuerda entre sesiones (tutoriales vistos, revelaciones del árbol,
 * formas ocultas en la rueda). Los valores se leen en vivo en cada llamada.
 */
public final class ClientConfig {
    private ClientConfig() {}

    /**
     * Shared by every static initializer below and consumed by build() at the end. It must not be
     * used after SPEC is created.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // ---- aura ----
    static { BUILDER.push("aura"); }

    /**
     * Each value lands in whichever section the nearest static block above pushed. Moving a field
     * past a pop/push pair moves its key to another table in the file.
     */
    public static final ModConfigSpec.EnumValue<AuraEngine> AURA_ENGINE = BUILDER
            .comment("Aura engine: NEW (composed/flame when its shaders load) or LEGACY.")
            .defineEnum("engine", AuraEngine.NEW);
    public static final ModConfigSpec.BooleanValue AURA_BLOOM = BUILDER
            .comment("Bloom glow around auras (never in first person nor at the farthest detail level).")
            .define("bloom", true);
    /**
     * Stored as an integer percent from 0 to 100. auraFirstPersonOpacityFrac divides by 100, so
     * the default 50 becomes 0.5 and 0 gives 0.
     */
    public static final ModConfigSpec.IntValue AURA_FIRST_PERSON_OPACITY = BUILDER
            .comment("Opacity of your own aura in first person or from inside it, in percent. 0 hides it.")
            .defineInRange("first_person_opacity_percent", 50, 0, 100);
    /**
     * The range caps the factor at 3. The getter narrows the double to float, so 1.0 reads as 1f.
     */
    public static final ModConfigSpec.DoubleValue AURA_POWER_GROWTH = BUILDER
            .comment("How much the aura grows with power above neutral (1 = as designed, 0 = never grows).")
            .defineInRange("power_growth_factor", 1.0, 0.0, 3.0);

    // ---- transformaciones largas ----
    static { BUILDER.pop().push("transformations"); }

    public static final ModConfigSpec.EnumValue<LongTransformMode> LONG_TRANSFORM_MODE = BUILDER
            .comment("Long transformation sequences: FULL, REDUCED or OFF.")
            .defineEnum("long_transform_mode", LongTransformMode.FULL);
    public static final ModConfigSpec.BooleanValue ALWAYS_LONG_TRANSFORM = BUILDER
            .comment("Play the long sequence on every transformation, not only the first one (sent to the server).")
            .define("always_long_transform", false);

    // ---- HUD ----
    static { BUILDER.pop().push("hud"); }

    /**
     * The lower bound of 10 keeps the bars visible. hudBarsScaleFrac maps the range to 0.1..1.0,
     * for example 75 becomes 0.75.
     */
    public static final ModConfigSpec.IntValue HUD_BARS_SCALE = BUILDER
            .comment("Size of the stat bars, in percent (100 = 4 screen pixels per texel).")
            .defineInRange("bars_scale_percent", 100, 10, 100);
    /**
     * Range-checked to 24 bits here, and the getter masks with 0xFFFFFF again, so the alpha byte
     * is always zero. For example 0xFF8800 reads back unchanged.
     */
    public static final ModConfigSpec.IntValue HUD_FRAME_COLOR = BUILDER
            .comment("Frame colour of the stat bars, 0xRRGGBB.")
            .defineInRange("frame_color", 0xFFFFFF, 0x000000, 0xFFFFFF);
    public static final ModConfigSpec.BooleanValue HUD_FRAME_FOLLOWS_FORM = BUILDER
            .comment("The frame takes the aura colour while a form or kaioken is on.")
            .define("frame_follows_form", true);
    public static final ModConfigSpec.BooleanValue PARTY_HUD = BUILDER
            .comment("Show the party members' bars.")
            .define("party_hud", true);
    /**
     * Only 0 or 1 pass the range check. clashBarStyle returns the raw integer, and callers decide
     * the layout from it.
     */
    public static final ModConfigSpec.IntValue CLASH_BAR_STYLE = BUILDER
            .comment("Clash bar layout: 0 horizontal, 1 vertical.")
            .defineInRange("clash_bar_style", 0, 0, 1);

    // ---- sentir el ki / fijar objetivo ----
    static { BUILDER.pop().push("sense"); }

    /**
     * Kept as a double in the file. senseOpacity narrows it to float.
     */
    public static final ModConfigSpec.DoubleValue SENSE_OPACITY = BUILDER
            .comment("Opacity of the Sense Ki presences (0..1).")
            .defineInRange("opacity", 1.0, 0.0, 1.0);
    public static final ModConfigSpec.BooleanValue BOSS_ICON = BUILDER
            .comment("Boss glyph above boss heads.")
            .define("boss_icon", true);
    public static final ModConfigSpec.BooleanValue SENSE_DAMAGE_NUMBERS = BUILDER
            .comment("Damage numbers for players with Sense.")
            .define("damage_numbers", true);
    public static final ModConfigSpec.DoubleValue LOCK_ON_MARKER_OPACITY = BUILDER
            .comment("Opacity of the lock-on marker (0 hides it).")
            .defineInRange("lock_on_marker_opacity", 1.0, 0.0, 1.0);

    // ---- efectos ----
    static { BUILDER.pop().push("effects"); }

    /**
     * The default 10 means a hit must take at least a tenth of max health. The getter returns the
     * raw percent, not a fraction.
     */
    public static final ModConfigSpec.IntValue FACE_PAIN_THRESHOLD = BUILDER
            .comment("A hit that takes at least this percent of max health makes the face grimace.")
            .defineInRange("face_pain_threshold_percent", 10, 0, 100);
    public static final ModConfigSpec.BooleanValue FLIGHT_FX_DUST = BUILDER
            .comment("Ground dust under fast flight.")
            .define("flight_dust", true);
    public static final ModConfigSpec.BooleanValue FLIGHT_FX_LANDING = BUILDER
            .comment("Shockwave when landing at high speed.")
            .define("flight_landing", true);
    public static final ModConfigSpec.BooleanValue FLIGHT_FX_SONIC_BOOM = BUILDER
            .comment("Sonic boom when flight passes the speed threshold.")
            .define("flight_sonic_boom", true);
    public static final ModConfigSpec.BooleanValue FLIGHT_FX_SPEED_LINES = BUILDER
            .comment("Speed lines while flying fast.")
            .define("flight_speed_lines", true);
    public static final ModConfigSpec.BooleanValue KI_FIST_AURA = BUILDER
            .comment("Energy around the fists with Ki Fist on.")
            .define("ki_fist_aura", true);
    public static final ModConfigSpec.BooleanValue KI_INFUSE_GLOW = BUILDER
            .comment("Glow on a weapon infused with ki.")
            .define("ki_infuse_glow", true);
    public static final ModConfigSpec.BooleanValue SWORD_TECHNIQUE_FX = BUILDER
            .comment("Slash ribbons of sword techniques.")
            .define("sword_technique_fx", true);
    public static final ModConfigSpec.BooleanValue SKILL_TREE_REDUCED_FX = BUILDER
            .comment("Fewer animations in the skill tree.")
            .define("skill_tree_reduced_fx", false);

    // ---- combate ----
    static { BUILDER.pop().push("combat"); }

    public static final ModConfigSpec.EnumValue<ParryTrigger> PARRY_TRIGGER = BUILDER
            .comment("What opens the parry window: BLOCK, KEY or BOTH.")
            .defineEnum("parry_trigger", ParryTrigger.KEY);

    // ---- lo ya visto (lo escribe el propio juego) ----
    static { BUILDER.pop().push("seen"); }

    /**
     * Starts empty. The validator accepts only String elements, and the supplier gives "" as the
     * template for a new element.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SEEN_TUTORIALS = BUILDER
            .comment("Screen tutorials already shown.")
            .defineListAllowEmpty("tutorials", List.of(), () -> "", o -> o instanceof String);
    public static final ModConfigSpec.ConfigValue<List<? extends String>> SEEN_TREE_REVEALS = BUILDER
            .comment("Secret skill-tree nodes whose reveal already played.")
            .defineListAllowEmpty("tree_reveals", List.of(), () -> "", o -> o instanceof String);
    public static final ModConfigSpec.ConfigValue<List<? extends String>> HIDDEN_WHEEL_FORMS = BUILDER
            .comment("Forms hidden from the form wheel.")
            .defineListAllowEmpty("hidden_wheel_forms", List.of(), () -> "", o -> o instanceof String);

    static { BUILDER.pop(); }

    /**
     * Built only after every define call and the final pop. It must stay below all value fields,
     * because static initialization follows textual order.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    // ---- lecturas ----

    public static AuraEngine auraEngine() { return AURA_ENGINE.get(); }
    public static boolean auraBloomEnabled() { return AURA_BLOOM.get(); }
    /** Opacidad en primera persona como fracción 0..1. */
    public static float auraFirstPersonOpacityFrac() { return AURA_FIRST_PERSON_OPACITY.get() / 100f; }
    public static float auraPowerGrowthFactor() { return AURA_POWER_GROWTH.get().floatValue(); }

    public static LongTransformMode longTransformMode() { return LONG_TRANSFORM_MODE.get(); }
    public static boolean alwaysLongTransform() { return ALWAYS_LONG_TRANSFORM.get(); }

    /** Escala de las barras como fracción (1 = 100 %). */
    public static float hudBarsScaleFrac() { return HUD_BARS_SCALE.get() / 100f; }
    /** Color del marco, 24 bits RGB. */
    public static int hudFrameColor() { return HUD_FRAME_COLOR.get() & 0xFFFFFF; }
    public static boolean hudFrameFollowsForm() { return HUD_FRAME_FOLLOWS_FORM.get(); }
    public static boolean partyHudEnabled() { return PARTY_HUD.get(); }
    public static int clashBarStyle() { return CLASH_BAR_STYLE.get(); }

    public static float senseOpacity() { return SENSE_OPACITY.get().floatValue(); }
    public static boolean bossIcon() { return BOSS_ICON.get(); }
    public static boolean senseDamageNumbers() { return SENSE_DAMAGE_NUMBERS.get(); }
    public static float lockOnMarkerOpacity() { return LOCK_ON_MARKER_OPACITY.get().floatValue(); }

    public static int facePainThresholdPercent() { return FACE_PAIN_THRESHOLD.get(); }
    public static boolean flightFxDust() { return FLIGHT_FX_DUST.get(); }
    public static boolean flightFxLanding() { return FLIGHT_FX_LANDING.get(); }
    public static boolean flightFxSonicBoom() { return FLIGHT_FX_SONIC_BOOM.get(); }
    public static boolean flightFxSpeedLines() { return FLIGHT_FX_SPEED_LINES.get(); }
    public static boolean kiFistAura() { return KI_FIST_AURA.get(); }
    public static boolean kiInfuseGlow() { return KI_INFUSE_GLOW.get(); }
    public static boolean swordTechniqueFx() { return SWORD_TECHNIQUE_FX.get(); }
    public static boolean skillTreeReducedFx() { return SKILL_TREE_REDUCED_FX.get(); }

    public static ParryTrigger parryTrigger() { return PARRY_TRIGGER.get(); }

    // ---- escrituras (se guardan al momento) ----

    public static void setAlwaysLongTransform(boolean on) {
        // save writes the change to the file right away instead of waiting for a later save.
        ALWAYS_LONG_TRANSFORM.set(on);
        ALWAYS_LONG_TRANSFORM.save();
    }

    /**
     * A linear contains check over the stored list. Ids are compared with equals, so case matters.
     */
    public static boolean tutorialSeen(String id) { return SEEN_TUTORIALS.get().contains(id); }

    public static void markTutorialSeen(String id) { add(SEEN_TUTORIALS, id); }

    public static boolean treeRevealSeen(String key) { return SEEN_TREE_REVEALS.get().contains(key); }

    public static void markTreeRevealSeen(String key) { add(SEEN_TREE_REVEALS, key); }

    public static boolean wheelFormHidden(String form) { return HIDDEN_WHEEL_FORMS.get().contains(form); }

    /** Oculta la forma de la rueda, o la vuelve a mostrar. Devuelve si queda oculta. */
    public static boolean toggleWheelFormHidden(String form) {
        // The list holds at most one copy of a form because add skips duplicates. That makes a
        // single remove enough to show the form again.
        if (wheelFormHidden(form)) {
            // The stored list is typed with a wildcard and may be the immutable default, so it is
            // copied into a mutable ArrayList before removal.
            List<String> list = new ArrayList<>(HIDDEN_WHEEL_FORMS.get());
            list.remove(form);
            HIDDEN_WHEEL_FORMS.set(list);
            HIDDEN_WHEEL_FORMS.save();
            return false;
        }
        // Reached only when the form is absent. add checks contains again and then saves.
        add(HIDDEN_WHEEL_FORMS, form);
        return true;
    }

    /** Dev: olvida tutoriales y revelaciones vistos para que vuelvan a salir. */
    public static void resetSeenForDev() {
        // Clears tutorials and tree reveals and saves each one. Hidden wheel forms are left as
        // they are.
        SEEN_TUTORIALS.set(List.of());
        SEEN_TUTORIALS.save();
        SEEN_TREE_REVEALS.set(List.of());
        SEEN_TREE_REVEALS.save();
    }

    /** Añade {@code entry} a la lista si no está ya, y guarda. */
    private static void add(ModConfigSpec.ConfigValue<List<? extends String>> value, String entry) {
        // A duplicate returns early without touching or saving the file.
        if (value.get().contains(entry)) return;
        // The copy is needed because the current value can be the immutable List.of() default, and
        // the wildcard type does not accept add.
        List<String> list = new ArrayList<>(value.get());
        list.add(entry);
        value.set(list);
        value.save();
    }
}
