package com.beltatix.zenkai.event.tick;

import com.beltatix.zenkai.config.ServerConfig;
import com.beltatix.zenkai.feature.Race;
import com.beltatix.zenkai.feature.forms.FormIds;
import com.beltatix.zenkai.feature.player.PlayerFormAttachment;
import com.beltatix.zenkai.feature.player.PlayerLifeCycle;
import com.beltatix.zenkai.feature.player.PlayerStatsAttachment;
import com.beltatix.zenkai.feature.skills.SkillDef;
import com.beltatix.zenkai.feature.skills.SkillEffects;
import com.beltatix.zenkai.feature.skills.SuperForms;
import com.beltatix.zenkai.registry.ZenkaiDataAttachments;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Arcosian Power ("PP"): an Arcosian-only meter scaled by the arcosian_power skill level.
 *
 * PP charges at low power on Base/Second/Third form and from combat hits, and drains while the
 * player is at full power on Final Form or higher. While draining, PP grants a stat bonus that
 * scales with how full the meter is and with the worn form.
 *
 * Cap: the skill's pp_max value at the current level, multiplied by ArcosianGodPpCapacityMult once
 * Arcosian God is unlocked.
 */
public final class ArcosianPowerSystem {
    private ArcosianPowerSystem() {
    }

    /** arcosian_power skill id. */
    public static final String SKILL = "arcosian_power";

    /** Forms on which the bonus applies (together with power at 100%). */
    private static final java.util.Set<net.minecraft.resources.ResourceLocation> FINAL_OR_HIGHER = java.util.Set.of(FormIds.FINAL_FORM, FormIds.FIFTH_FORM, FormIds.GOLDEN_FORM, FormIds.BLACK_FORM, FormIds.GOLDEN_FIFTH_FORM, FormIds.BLACK_FIFTH_FORM, FormIds.ARCOSIAN_GOD);

    /**
     * PP max at this player's arcosian_power level, 0 if unlearned. Multiplied by
     * ArcosianGodPpCapacityMult once Arcosian God is unlocked.
     */
    public static double ppMax(Player p) {
        // A player without the skill has no PP cap, so every other method here treats them as
        // having no meter.
        int lvl = SkillEffects.level(p, SKILL);
        if (lvl <= 0) {
            return 0;
        }
        SkillDef def = SkillDef.get(SKILL);
        // A missing skill definition yields a cap of 0, which switches the whole meter off like an
        // unlearned skill.
        double max = def == null ? 0 : def.value("pp_max", lvl, 0);
        // The Arcosian God multiplier depends on that form being unlocked, not worn.
        if (max > 0 && SuperForms.unlocked(p, FormIds.ARCOSIAN_GOD)) {
            max *= ServerConfig.arcosianGodPpCapacityMult();
        }
        return max;
    }

    /** True while the worn form is Arcosian God. */
    private static boolean wearingGod(net.minecraft.resources.ResourceLocation formId) {
        return FormIds.ARCOSIAN_GOD.equals(formId);
    }

    /** The bonus applies only at full power on Final Form or higher. */
    private static boolean applying(PlayerStatsAttachment att, net.minecraft.resources.ResourceLocation formId) {
        // Drain and charge zones do not meet: from 50% up to just under 100% power, PP neither
        // drains nor passively charges.
        return att.getPowerPercent() >= 100 && FINAL_OR_HIGHER.contains(formId);
    }

    /** True while PP is being spent for the bonus. */
    public static boolean draining(PlayerStatsAttachment att, net.minecraft.resources.ResourceLocation formId) {
        // Draining and the bonus share one condition, so the bonus is never granted without PP
        // being spent.
        return applying(att, formId);
    }

    /** True while PP passively charges: below half power on a form with a charge rate. */
    public static boolean charging(PlayerStatsAttachment att, net.minecraft.resources.ResourceLocation formId) {
        return att.getPowerPercent() < 50 && chargePerSecond(formId) > 0;
    }

    /** Passive charge rate by form: Base full, Second half, Third quarter, others none. */
    private static double chargePerSecond(net.minecraft.resources.ResourceLocation formId) {
        double base = ServerConfig.arcPpGain();
        if (FormIds.BASE.equals(formId)) {
            return base;
        }
        if (FormIds.SECOND_FORM.equals(formId)) {
            return base * 0.5;
        }
        if (FormIds.THIRD_FORM.equals(formId)) {
            return base * 0.25;
        }
        return 0;
    }

    /**
     * Per-form drain multiplier on ArcPpDrain; Arcosian God uses its configured multiplier.
     */
    private static double costMult(net.minecraft.resources.ResourceLocation formId) {
        if (FormIds.GOLDEN_FORM.equals(formId) || FormIds.BLACK_FORM.equals(formId)) {
            return 1.5;
        }
        if (FormIds.FIFTH_FORM.equals(formId)) {
            return 2.0;
        }
        if (FormIds.GOLDEN_FIFTH_FORM.equals(formId) || FormIds.BLACK_FIFTH_FORM.equals(formId)) {
            return 2.75;
        }
        if (wearingGod(formId)) {
            return ServerConfig.arcosianGodPpDrainMult();
        }
        return 1.0;
    }

    /** Per-form payoff multiplier on ArcPpStat; Arcosian God uses its configured multiplier. */
    private static double bonusMult(net.minecraft.resources.ResourceLocation formId) {
        if (FormIds.GOLDEN_FORM.equals(formId) || FormIds.BLACK_FORM.equals(formId)) {
            return 1.25;
        }
        if (FormIds.FIFTH_FORM.equals(formId)) {
            return 1.5;
        }
        if (FormIds.GOLDEN_FIFTH_FORM.equals(formId) || FormIds.BLACK_FIFTH_FORM.equals(formId)) {
            return 1.75;
        }
        if (wearingGod(formId)) {
            return ServerConfig.arcosianGodPpStatMult();
        }
        return 1.0;
    }

    /**
     * The Arcosian-power stat bonus: 0 when not applying (not Arcosian, no PP, or not at full power
     * on Final Form or higher), else ArcPpStat scaled by the form multiplier and by how full the
     * PP meter is.
     */
    public static double statBonus(Player p) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(p);
        if (att.getRace() != Race.ARCOSIAN) {
            return 0;
        }
        double max = ppMax(p);
        if (max <= 0 || att.getArcosianPp() <= 0) {
            return 0;
        }
        net.minecraft.resources.ResourceLocation formId = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId();
        if (!applying(att, formId)) {
            return 0;
        }
        // Stored PP above the current cap counts as a full meter. With ArcPpStat 10 on Golden Form
        // (×1.25) and 50 of 100 PP, the result is 10 × 1.25 × 0.5 = 6.25.
        return ServerConfig.arcPpStat() * bonusMult(formId) * Math.min(1.0, att.getArcosianPp() / max);
    }

    /**
     * Per-tick update: drain while applying, charge below half power, clamped to [0, ppMax].
     * Rates are per second, hence the division by 20.
     */
    public static void tick(TickCtx c) {
        PlayerStatsAttachment att = c.att();
        if (att.getRace() != Race.ARCOSIAN) {
            return;
        }
        double max = ppMax(c.p());
        double pp = att.getArcosianPp();
        // Losing the skill wipes any stored PP instead of keeping it for later.
        if (max <= 0) {
            if (pp != 0) {
                att.setArcosianPp(0);
            }
            return;
        }
        net.minecraft.resources.ResourceLocation formId = c.form().getFormId();
        if (applying(att, formId)) {
            // Drain, scaled by form.
            if (pp > 0) {
                pp -= ServerConfig.arcPpDrain() * costMult(formId) / 20.0;
            }
        } else if (att.getPowerPercent() < 50) {
            pp += chargePerSecond(formId) / 20.0;
        }
        // Clamping also pulls PP down when the cap has shrunk, for example when the skill level or
        // the config drops.
        pp = Math.max(0, Math.min(max, pp));
        // The attachment is written only when the value changes.
        if (pp != att.getArcosianPp()) {
            // The client's meter is sent each whole point the meter crosses.
            boolean crossed = Math.floor(pp) != Math.floor(att.getArcosianPp());
            att.setArcosianPp(pp);
            if (crossed) PlayerLifeCycle.syncIfServer(c.p());
        }
    }

    /**
     * Charges PP from combat: on Second/Third form below full power, by the dealt or taken amount;
     * on Arcosian God, only when dealing a hit. No-op unless the player is Arcosian and has the skill.
     */
    public static void onCombatHit(ServerPlayer p, boolean dealt) {
        PlayerStatsAttachment att = PlayerStatsAttachment.get(p);
        if (att.getRace() != Race.ARCOSIAN) {
            return;
        }
        double max = ppMax(p);
        if (max <= 0) {
            return;
        }
        net.minecraft.resources.ResourceLocation form = p.getData(ZenkaiDataAttachments.PLAYER_FORM.get()).getFormId();
        double gain;
        // Combat charge on these forms uses its own threshold: any power below 100%, not the
        // passive 50%.
        if (FormIds.SECOND_FORM.equals(form) || FormIds.THIRD_FORM.equals(form)) {
            // Only below full power.
            if (att.getPowerPercent() >= 100) {
                return;
            }
            gain = dealt ? ServerConfig.arcPpCombatDealt() : ServerConfig.arcPpCombatTaken();
        } else if (wearingGod(form) && dealt) {
            gain = ServerConfig.arcosianGodPpRefillPerHit();
        } else {
            return;
        }
        // Zero or negative config gains are ignored, so a hit can never lower PP.
        if (gain <= 0) {
            return;
        }
        // This gain does not depend on whether PP is draining, so hits can refill PP during the
        // bonus.
        att.setArcosianPp(Math.min(max, att.getArcosianPp() + gain));
    }
}
