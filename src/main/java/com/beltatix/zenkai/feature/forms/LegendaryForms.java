package com.beltatix.zenkai.feature.forms;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skilltree.SkillTree;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * The LEGENDARY forms: which race owns each one, and the stat bonus they grant.
 * Non-Saiyan legendaries scale with the race's spent TP (the Arcosian one uses a fixed configured percent),
 * and the granted percent rises with mastery from a floor to the full ceiling.
 */
public final class LegendaryForms {

    private LegendaryForms() {}

    /** Fraction of the ceiling granted at 0 mastery. */
    public static final double MASTERY_FLOOR_FACTOR = 0.55;
    /** TP spent at which the growth curve (√) reaches legendaryGrowthPercent. */
    private static final double REF_TP = 5000;

    /** The race owning a legendary form, or null when the form is not a legendary. */
    public static @Nullable Race ownerOf(@Nullable ResourceLocation formId) {
        if (formId == null) return null;
        if (FormIds.IKARI.equals(formId)
                || FormIds.SSJ_GREEN.equals(formId)
                || FormIds.SSJ_GREEN_MAX.equals(formId)) return Race.SAIYAN;
        if (FormIds.HUMAN_LEGENDARY.equals(formId)) return Race.HUMAN;
        if (FormIds.NAMEK_LEGENDARY.equals(formId)) return Race.NAMEKIAN;
        if (FormIds.ARCOSIAN_LEGENDARY.equals(formId)) return Race.ARCOSIAN;
        if (FormIds.MAJIN_LEGENDARY.equals(formId)) return Race.MAJIN;
        return null;
    }

    /** True for the Arcosian legendary, whose node is hidden. */
    public static boolean hiddenNode(@Nullable ResourceLocation formId) {
        return FormIds.ARCOSIAN_LEGENDARY.equals(formId);
    }

    /** True for the non-Saiyan legendaries, which scale through {@link #ceiling}. */
    public static boolean isScaled(@Nullable ResourceLocation formId) {
        Race r = ownerOf(formId);
        // Saiyan legendaries and null or non-legendary ids return false.
        return r != null && r != Race.SAIYAN;
    }

    /** The legendary form a race resolves to, or null when it has none. */
    public static @Nullable ResourceLocation formOf(@Nullable Race race) {
        if (race == null) return null;
        return switch (race) {
            case HUMAN -> FormIds.HUMAN_LEGENDARY;
            case NAMEKIAN -> FormIds.NAMEK_LEGENDARY;
            case ARCOSIAN -> FormIds.ARCOSIAN_LEGENDARY;
            case MAJIN -> FormIds.MAJIN_LEGENDARY;
            // SAIYAN lands here as well: it has several legendaries, so no single form is
            // returned.
            default -> null;
        };
    }

    /**
     * The ceiling a race's legendary can reach, as a stat bonus percent. It grows with spent TP (√), is clipped at the configured ceiling, and is multiplied by the resonance bonus with god ki.
     */
    public static double ceilingFor(double tpSpent, boolean godKi) {
        // Negative TP is treated as 0. Example: growth 40, 1250 TP → √0.25 = 0.5 → 20%, then
        // clipped to the ceiling.
        double pct = Math.min(ServerConfig.legendaryGrowthPercent() * Math.sqrt(Math.max(0, tpSpent) / REF_TP),
                ServerConfig.legendaryCeilingPercent());
        // Resonance is applied after the clip, so with god ki the result can exceed
        // legendaryCeilingPercent.
        return godKi ? pct * ServerConfig.legendaryResonanceMult() : pct;
    }

    /** The live ceiling for a player's race and TP. Arcosians use the fixed configured percent; everyone else grows with their spent TP. 0 for a null player. */
    public static double ceiling(@Nullable Player player) {
        if (player == null) return 0.0;
        var att = PlayerStatsAttachment.get(player);
        // Arcosians ignore spent TP; only god ki changes their percent.
        if (att.getRace() == Race.ARCOSIAN) {
            double pct = ServerConfig.arcosianLegendPercent();
            return SkillTree.hasGodKi(player) ? pct * ServerConfig.legendaryResonanceMult() : pct;
        }
        return ceilingFor(att.raceStats().getTpSpent(), SkillTree.hasGodKi(player));
    }

    /** The stat percent a legendary grants at a given mastery, between {@link #MASTERY_FLOOR_FACTOR} of the ceiling at 0 and the full ceiling at 100. */
    public static double statPercent(double ceiling, float mastery0to100) {
        // Mastery is clamped to 0..100 first, so out-of-range values stay between the floor and
        // the ceiling.
        double t = Math.max(0f, Math.min(100f, mastery0to100)) / 100.0;
        // Example: ceiling 40, mastery 50 → 40 × (0.55 + 0.45 × 0.5) = 31.
        return ceiling * (MASTERY_FLOOR_FACTOR + (1.0 - MASTERY_FLOOR_FACTOR) * t);
    }
}
